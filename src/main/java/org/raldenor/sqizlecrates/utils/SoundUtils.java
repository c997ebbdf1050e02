package org.raldenor.sqizlecrates.utils;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.raldenor.sqizlecrates.SqizleCrates;

public class SoundUtils {

    /**
     * Plays the Sound of that name at the player. A name that is no Sound plays nothing and is
     * logged.
     */
    public static void playSound(Player player, String soundName) {
        try {
            player.playSound(player.getLocation(), Sound.valueOf(soundName), 1.0f, 1.0f);
        } catch (IllegalArgumentException e) {
            SqizleCrates.getInstance().getLogger().warning("Invalid sound: " + soundName);
        }
    }
}
