/*
 * Shows the calling player their key balances in chat, inside a frame of box-drawing characters.
 * Console senders get an error, and a player with no keys gets one message instead of the frame.
 * Each entry of the map from the key storage becomes one line with the key name and amount, in the
 * map's own iteration order.
 */
package org.raldenor.sqizlecrates.commands.subcommands;

import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.commands.SubCommand;
import org.raldenor.sqizlecrates.utils.ColorUtils;

public class KeysCommand implements SubCommand {
    private final SqizleCrates plugin;

    public KeysCommand(SqizleCrates plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Every path returns true.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ColorUtils.formatColoredMessage("&cThis command can only be used by players!"));
            return true;
        }

        UUID playerUuid = player.getUniqueId();
        Map<String, Integer> keys = plugin.getKeyStorage().getAllKeys(playerUuid);

        if (keys.isEmpty()) {
            sender.sendMessage(ColorUtils.formatColoredMessage("&cYou don't have any keys!"));
            return true;
        }

        // The blank line sets the listing apart from earlier chat.
        player.sendMessage("");
        player.sendMessage(ColorUtils.color("&8&l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 &6&lYOUR KEYS &8&l\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));

        for (Map.Entry<String, Integer> entry : keys.entrySet()) {
            String keyName = entry.getKey();
            int amount = entry.getValue();
            // Colour codes are translated after formatting, so any & codes inside a key name also
            // take effect; for example "vote" with 3 gives "&8&l║ &evote: &f3".
            String message = String.format("&8&l║ &e%s: &f%d", keyName, amount);
            player.sendMessage(ColorUtils.color(message));
        }

        player.sendMessage(ColorUtils.color("&8&l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));

        return true;
    }
}
