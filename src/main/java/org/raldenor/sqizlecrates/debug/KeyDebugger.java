package org.raldenor.sqizlecrates.debug;

import org.bukkit.entity.Player;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.crate.Crate;

/**
 * Debug utility for testing key functionality
 */
public class KeyDebugger {
    private final SqizleCrates plugin;

    public KeyDebugger(SqizleCrates plugin) {
        this.plugin = plugin;
    }

    /**
     * Debug keys for a player
     *
     * @param player The player to debug keys for
     * @param keyName The key name to look for
     */
    public void debugKeys(Player player, String keyName) {
        // Try to find a crate with the given name
        Crate crate = plugin.getCrateManager().getCrate(keyName);

        // If the crate was found, get its key name
        String effectiveKeyName = keyName;  // Default to the provided keyName
        // A found crate means keyName was a crate name, so its configured key is looked up
        // instead; otherwise keyName is used as the key name itself.
        if (crate != null) {
            effectiveKeyName = crate.getKey();

            // If the key name is empty or null, use the crate name with " Key" appended
            if (effectiveKeyName == null || effectiveKeyName.isEmpty()) {
                // For example, crate "Vote" with no key set resolves to "Vote Key".
                effectiveKeyName = crate.getName() + " Key";
            }
        }

        int keyCount = plugin.getKeyStorage().getKeyCount(player.getUniqueId(), effectiveKeyName);

        // The result only goes to the server log; the player is sent nothing.
        plugin.getLogger().info("Debug keys for " + player.getName() + ": Key name: " + effectiveKeyName + ", Count: " + keyCount);
    }
}
