/*
 * Builds a crate picker for a player and records, per player UUID, which slot holds which crate
 * name. Each open replaces the player's slot map, which getCrateNameFromSlot reads back until
 * clearPlayerData removes it. Only crates with an empty permission or one the player holds are
 * listed, each as a chest item showing whether a key is needed and how many the player has. Key
 * counts come either from named key items in the inventory or from the virtual key storage, chosen
 * by the physical-items setting.
 */
package org.raldenor.sqizlecrates.gui;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.crate.Crate;
import org.raldenor.sqizlecrates.utils.ItemBuilder;

public class CrateListGui {
    
    private final SqizleCrates plugin;
    /**
     * For each player, the slot index to crate name map of the list they opened last.
     */
    private final Map<UUID, Map<Integer, String>> playerCrateSlots = new HashMap<>();
    
    public CrateListGui(SqizleCrates plugin) {
        this.plugin = plugin;
    }
    
    public void open(Player player) {
        Map<String, Crate> crates = plugin.getCrateManager().getCrates();
        // Rounds the crate count up to whole rows of 9 and clamps the result to 9–54. For example,
        // 12 crates give ceil(1.33) * 9 = 18 slots, 0 crates give 9, and 60 crates give 54.
        int size = Math.min(54, Math.max(9, (int) Math.ceil(crates.size() / 9.0) * 9));
        
        Inventory inventory = Bukkit.createInventory(null, size, 
                ChatColor.translateAlternateColorCodes('&', "&8Available Crates"));
        
        Map<Integer, String> crateSlots = new HashMap<>();
        // Registered before the loop; entries are added as each item is placed, so the map matches
        // the screen.
        playerCrateSlots.put(player.getUniqueId(), crateSlots);
        
        // Advances only for crates that are actually shown, so crates hidden by permission leave
        // no gaps.
        int slot = 0;
        for (Crate crate : crates.values()) {
            // Check permission
            if (!crate.getPermission().isEmpty() && !player.hasPermission(crate.getPermission())) {
                // An empty permission string lists the crate for everyone.
                continue;
            }
            
            // Create item for crate
            String displayName = ChatColor.translateAlternateColorCodes('&', crate.getDisplayName());
            String keyInfo = "&aNo key required";
            String keyCount = "";
            
            if (crate.isKeyRequired()) {
                String effectiveKeyName = crate.getKey();
                if (effectiveKeyName == null || effectiveKeyName.isEmpty()) {
                    // A crate with no key name set uses its own name plus " Key", such as "vote
                    // Key".
                    effectiveKeyName = crate.getName() + " Key";
                }
                keyInfo = "&eRequires: &f" + effectiveKeyName;
                
                // Count keys directly from player's inventory based on physical-items setting
                int count = 0;
                
                // Chooses between counting physical key items in the inventory and reading the
                // virtual count from KeyStorage.
                if (plugin.getConfigManager().getSettings().isPhysicalItems()) {
                    // Count physical keys in player's inventory
                    for (ItemStack item : player.getInventory().getContents()) {
                        if (item == null || !item.hasItemMeta()) continue;
                        
                        ItemMeta meta = item.getItemMeta();
                        if (meta.hasDisplayName()) {
                            // The key-name template has %key_name% replaced and its & codes
                            // translated, so a template of "&6%key_name%" for "vote Key" must
                            // match a gold "vote Key" display name exactly.
                            String keyName = plugin.getConfigManager().getSettings().getKeyName()
                                    .replace("%key_name%", effectiveKeyName);
                            keyName = ChatColor.translateAlternateColorCodes('&', keyName);
                            
                            if (meta.getDisplayName().equals(keyName)) {
                                // Amounts are summed across all matching stacks; stacks of 3 and 5
                                // count as 8.
                                count += item.getAmount();
                            }
                        }
                    }
                } else {
                    // Get virtual key count from KeyStorage
                    count = plugin.getKeyStorage().getKeyCount(player.getUniqueId(), effectiveKeyName);
                }
                
                // Pluralises everything but 1: a count of 1 gives "1 key", while 0 gives "0 keys".
                keyCount = "&eYou have: &f" + count + " key" + (count != 1 ? "s" : "");
            }
            
            ItemBuilder itemBuilder = new ItemBuilder(Material.CHEST.name())
                    .setName(displayName)
                    .setLore(
                            "&7Click to open this crate",
                            "",
                            keyInfo,
                            keyCount
                    );
            
            inventory.setItem(slot, itemBuilder.build());
            // Stores the crate's internal name rather than its display name, which is what
            // getCrateNameFromSlot hands back.
            crateSlots.put(slot, crate.getName());
            
            slot++;
        }
        
        player.openInventory(inventory);
    }
    
    public String getCrateNameFromSlot(UUID playerUuid, int slot) {
        // Returns null when the player has no list recorded or the slot holds no crate.
        Map<Integer, String> crateSlots = playerCrateSlots.get(playerUuid);
        if (crateSlots != null) {
            return crateSlots.get(slot);
        }
        return null;
    }
    
    public void clearPlayerData(UUID playerUuid) {
        // After this, slot lookups for the player return null until the list is opened again.
        playerCrateSlots.remove(playerUuid);
    }
}
