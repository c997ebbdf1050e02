/*
 * Answers PlaceholderAPI requests of the form key_<name> with how many keys the player holds,
 * returned as text. The name is first matched case-insensitively against crate names. If a crate
 * matches, its key name is used, falling back to "<crate> Key". If no crate matches, the raw name
 * is used. The physical-items setting then decides the count source. It is either stacks in the
 * player's inventory whose display name matches the configured key-name format, or the stored
 * virtual balance for the player's UUID.
 */
package org.raldenor.sqizlecrates.hooks.placeholderapi;

import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.crate.Crate;
import org.jetbrains.annotations.NotNull;

public class PlaceholderAPI extends PlaceholderExpansion {
    private final SqizleCrates plugin;
    
    public PlaceholderAPI(SqizleCrates plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public @NotNull String getIdentifier() {
        // Placeholders are therefore written as %sqizlecrates_key_<name>%, and
        // onPlaceholderRequest receives only the part after the identifier and underscore.
        return "sqizlecrates";
    }
    
    @Override
    public @NotNull String getAuthor() {
        // Uses the first author in the plugin description, so the description must list at least
        // one author.
        return plugin.getDescription().getAuthors().get(0);
    }
    
    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }
    
    @Override
    public boolean persist() {
        // Returning true keeps this expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }
    
    @Override
    public String onPlaceholderRequest(Player player, @NotNull String identifier) {
        // Without an online player there is no inventory or UUID to count against.
        if (player == null) {
            return "";
        }
        
        if (identifier.startsWith("key_")) {
            // For example "key_Vote" gives keyName "Vote".
            String keyName = identifier.substring("key_".length());
            
            // First try to find as crate name
            Crate crate = null;
            Map<String, Crate> crateMap = plugin.getCrateManager().getCrates();
            // A linear scan is used because map lookups are case-sensitive. If two crate names
            // differ only in case, whichever the map iterates first wins.
            for (Map.Entry<String, Crate> entry : crateMap.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(keyName)) {
                    crate = entry.getValue();
                    break;
                }
            }
            
            if (crate != null) {
                String effectiveKeyName = crate.getKey();
                // A crate "Vote" with no key set resolves to "Vote Key". This is the same rule the
                // crate interact listener uses, so the shown count matches what opening consumes.
                if (effectiveKeyName == null || effectiveKeyName.isEmpty()) {
                    effectiveKeyName = crate.getName() + " Key";
                }
                
                if (plugin.getConfigManager().getSettings().isPhysicalItems()) {
                    // Count physical items in inventory
                    int physicalKeyCount = countPhysicalKeys(player, effectiveKeyName);
                    return String.valueOf(physicalKeyCount);
                } else {
                    // Get from storage system
                    int keyCount = plugin.getKeyStorage().getKeyCount(player.getUniqueId(), effectiveKeyName);
                    return String.valueOf(keyCount);
                }
            } else {
                // Try direct key name
                if (plugin.getConfigManager().getSettings().isPhysicalItems()) {
                    int physicalKeyCount = countPhysicalKeys(player, keyName);
                    return String.valueOf(physicalKeyCount);
                } else {
                    int directKeyCount = plugin.getKeyStorage().getKeyCount(player.getUniqueId(), keyName);
                    return String.valueOf(directKeyCount);
                }
            }
        }
        
        // Null marks the placeholder as unknown to PlaceholderAPI, which then leaves it
        // unreplaced.
        return null;
    }
    
    /**
     * Count physical key items in player's inventory
     */
    private int countPhysicalKeys(Player player, String keyName) {
        int count = 0;
        
        // Format key name according to config
        String keyNameFormat = plugin.getConfigManager().getSettings().getKeyName();
        // With format "&6%key_name%" and "Vote Key", this yields "§6Vote Key". Item names must
        // match it exactly, colour codes included.
        keyNameFormat = keyNameFormat.replace("%key_name%", keyName);
        String formattedKeyName = ChatColor.translateAlternateColorCodes('&', keyNameFormat);
        
        // Check all items in inventory
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.hasItemMeta()) {
                ItemMeta meta = item.getItemMeta();
                if (meta.hasDisplayName() && meta.getDisplayName().equals(formattedKeyName)) {
                    // Amounts are summed across stacks, so stacks of 3 and 2 give 5.
                    count += item.getAmount();
                }
            }
        }
        
        return count;
    }
}
