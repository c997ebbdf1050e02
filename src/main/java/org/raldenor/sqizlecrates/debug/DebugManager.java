package org.raldenor.sqizlecrates.debug;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.crate.Crate;

/**
 * Centralized debug utility to consolidate all debugging functionality
 */
public class DebugManager {
    private final SqizleCrates plugin;
    
    /**
     * Constructor for DebugManager
     * @param plugin The plugin instance
     */
    public DebugManager(SqizleCrates plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Check if debug mode is enabled
     * @return true if debug mode is enabled
     */
    public boolean isDebugEnabled() {
        // Read from the live config on every call, so changing "debug" and reloading takes effect
        // without rebuilding this manager; a missing key counts as off.
        return plugin.getConfig().getBoolean("debug", false);
    }
    
    /**
     * Log a debug message if debug mode is enabled
     * @param message The message to log
     */
    public void log(String message) {
        if (isDebugEnabled()) {
            plugin.getLogger().info("[DEBUG] " + message);
        }
    }
    
    /**
     * Debug key retrieval for a player
     * @param player The player to check keys for
     * @param keyName The key name to check
     */
    public void debugKeys(Player player, String keyName) {
        if (!isDebugEnabled()) return;
        
        // Try to resolve the effective key name if possible
        Crate crate = plugin.getCrateManager().getCrate(keyName);
        // Falls back to the argument as given when no crate has that name, so the count is looked
        // up under the raw name.
        String effectiveKeyName = keyName;
        
        if (crate != null) {
            effectiveKeyName = crate.getKey();
            // An unset or empty key name becomes the crate name plus " Key" (crate "vote" uses
            // "vote Key"), the same rule the crate list uses.
            if (effectiveKeyName == null || effectiveKeyName.isEmpty()) {
                effectiveKeyName = crate.getName() + " Key";
            }
        }
        
        int keyCount = plugin.getKeyStorage().getKeyCount(player.getUniqueId(), effectiveKeyName);
        
        plugin.getLogger().info("Debug keys for " + player.getName() + ": " + 
                "Key name: " + effectiveKeyName + ", Count: " + keyCount);
    }
    
    /**
     * Debug roll mode for a crate
     * @param crate The crate to debug
     */
    public void debugRollMode(Crate crate) {
        if (!isDebugEnabled()) return;
        
        plugin.getLogger().info("Debug roll mode for crate " + crate.getName() + ":");
        plugin.getLogger().info("  - Roll mode in memory: " + crate.isRollMode());
        
        File crateFile = new File(plugin.getDataFolder(), "crates/" + crate.getName() + ".yml");
        if (crateFile.exists()) {
            // Re-reads the crate file from disk so it can be compared against the loaded crate; a
            // missing "crate.roll-mode" entry reads as false.
            YamlConfiguration config = YamlConfiguration.loadConfiguration(crateFile);
            boolean configRollMode = config.getBoolean("crate.roll-mode", false);
            plugin.getLogger().info("  - Roll mode in config file: " + configRollMode);
            
            if (crate.isRollMode() != configRollMode) {
                plugin.getLogger().warning("  - MISMATCH: Memory and config file roll modes don't match!");
            }
        } else {
            plugin.getLogger().warning("  - Config file not found for crate: " + crate.getName());
        }
    }
}
