package org.raldenor.sqizlecrates.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
import org.raldenor.sqizlecrates.crate.Reward;
import org.raldenor.sqizlecrates.utils.ItemBuilder;

/**
 * Opens a crate either as a reward grid or, for roll-mode crates, straight into the roll
 * animation; remembers each player's crate until clearOpenCrate.
 */
public class CrateGui {
    
    private final SqizleCrates plugin;
    private final Map<UUID, Crate> openCrates = new HashMap<>();
    private final Map<UUID, Integer> rerollChances = new HashMap<>();
    
    public CrateGui(SqizleCrates plugin) {
        this.plugin = plugin;
    }
    
    public void open(Player player, Crate crate) {
        // Recorded before the roll-mode branch so both paths can look the crate up later.
        openCrates.put(player.getUniqueId(), crate);
        // Each open gives the player the crate's reroll chances afresh.
        rerollChances.put(player.getUniqueId(), crate.getRerollChances());
        
        // Check if crate is in roll mode - if so, bypass GUI and start animation immediately
        if (crate.isRollMode() && !crate.getRewards().isEmpty()) {
            // Reached only for roll-mode crates with at least one reward; a roll-mode crate with
            // no rewards falls through to the normal grid.
            if (plugin.getDebugManager().isDebugEnabled()) {
                plugin.getDebugManager().log("Crate is in roll mode, starting animation automatically");
                plugin.getDebugManager().debugRollMode(crate);
            }
            
            // Mark player as in transition to confirmation GUI, so we don't restore items
            plugin.getGuiListeners().markPlayerMovingToConfirmation(player.getUniqueId());
            
            // Start roll animation directly instead of showing GUI
            plugin.getRollAnimation().startAnimation(player, crate);
            // No crate inventory is opened on this path; the animation takes over the screen.
            return;
        }
        
        // Regular GUI mode - not in roll mode
        String title = ChatColor.translateAlternateColorCodes('&', crate.getGuiTitle());
        // Rows are clamped to 3..6 so the size is a valid chest size: 2 rows gives 27 slots, 8
        // rows gives 54.
        int rows = Math.min(6, Math.max(3, crate.getGuiRows()));
        int size = rows * 9;
        
        Inventory inv = Bukkit.createInventory(null, size, title);
        
        if (plugin.getDebugManager().isDebugEnabled()) {
            plugin.getDebugManager().log("Creating GUI for " + player.getName() + " with title: " + title);
            plugin.getDebugManager().log("GUI size: " + size + " slots (" + rows + " rows)");
        }
        
        // Fill the inventory with filler items if enabled
        if (crate.isFillerEnabled()) {
            Material fillerMaterial;
            try {
                fillerMaterial = Material.valueOf(crate.getFillerMaterial());
            } catch (IllegalArgumentException e) {
                // An unknown filler material falls back to black glass instead of aborting the
                // open.
                fillerMaterial = Material.BLACK_STAINED_GLASS_PANE;
                plugin.getLogger().warning("Invalid filler material: " + crate.getFillerMaterial() + ", using BLACK_STAINED_GLASS_PANE");
            }
            
            ItemBuilder filler = new ItemBuilder(fillerMaterial.name())
                    .setName(ChatColor.translateAlternateColorCodes('&', crate.getFillerName()));
            
            // Filler covers every slot; rewards placed afterwards overwrite their own slots.
            for (int i = 0; i < size; i++) {
                inv.setItem(i, filler.build());
            }
        }
        
        // Add rewards to the GUI
        if (plugin.getDebugManager().isDebugEnabled()) {
            plugin.getDebugManager().log("Adding " + crate.getRewards().size() + " rewards to the GUI");
        }
        
        for (Reward reward : crate.getRewards()) {
            // Skip rewards with null material
            if (reward.getDisplayMaterial() == null) {
                // Material.valueOf rejects null, so such rewards are left out of the grid
                // entirely.
                plugin.getLogger().warning("Skipping reward with null display material: " + reward.getId());
                continue;
            }
            
            Material displayMaterial;
            try {
                displayMaterial = Material.valueOf(reward.getDisplayMaterial());
            } catch (IllegalArgumentException e) {
                displayMaterial = Material.STONE;
                plugin.getLogger().warning("Invalid display material: " + reward.getDisplayMaterial() + ", using STONE for reward " + reward.getId());
            }
            
            // Used only for non-item rewards; item rewards show a clone of the give item instead.
            ItemBuilder rewardItem = new ItemBuilder(displayMaterial.name())
                    .setName(ChatColor.translateAlternateColorCodes('&', reward.getDisplayName()));
            
            // For item rewards, show the actual item instead of a marker
            if (reward.getGiveType().equalsIgnoreCase("item") && reward.getGiveItem() != null) {
                // For item rewards, use a clone of the actual item but with custom display name and lore
                ItemStack giveItem = reward.getGiveItem();
                // Cloned so the name and lore changes stay off the reward's stored item.
                ItemStack displayItem = giveItem.clone();
                
                // Apply the custom display name and lore from the reward
                ItemMeta meta = displayItem.getItemMeta();
                if (meta != null) {
                    // An empty or missing name or lore leaves the item's own name or lore showing.
                    if (reward.getDisplayName() != null && !reward.getDisplayName().isEmpty()) {
                        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', reward.getDisplayName()));
                    }
                    
                    if (reward.getDisplayLore() != null && !reward.getDisplayLore().isEmpty()) {
                        List<String> lore = new ArrayList<>();
                        for (String line : reward.getDisplayLore()) {
                            lore.add(ChatColor.translateAlternateColorCodes('&', line));
                        }
                        meta.setLore(lore);
                    }
                    
                    displayItem.setItemMeta(meta);
                }
                
                // Only set the item if position is within bounds
                if (reward.getSlot() >= 0 && reward.getSlot() < size) {
                    inv.setItem(reward.getSlot(), displayItem);
                } else {
                    plugin.getLogger().warning("Reward slot " + reward.getSlot() + " is out of bounds for inventory size " + size + " in crate " + crate.getName());
                }
            } else {
                // Only set the item if position is within bounds
                if (reward.getSlot() >= 0 && reward.getSlot() < size) {
                    inv.setItem(reward.getSlot(), rewardItem.build());
                } else {
                    plugin.getLogger().warning("Reward slot " + reward.getSlot() + " is out of bounds for inventory size " + size + " in crate " + crate.getName());
                }
            }
        }
        
        player.openInventory(inv);
    }
    
    /**
     * Converts a block material name to a more user-friendly format
     * @param materialName The material name (e.g., "DIAMOND_ORE")
     * @return A formatted string (e.g., "Diamond Ore")
     */
    private String formatBlockType(String materialName) {
        String[] parts = materialName.toLowerCase().split("_");
        StringBuilder formatted = new StringBuilder();
        
        for (String part : parts) {
            // Each underscore-separated word gets an upper-case first letter and a lower-case
            // rest.
            formatted.append(Character.toUpperCase(part.charAt(0)))
                    .append(part.substring(1))
                    .append(" ");
        }
        
        return formatted.toString().trim();
    }
    
    /**
     * Null when no crate is recorded for this player.
     */
    public Crate getOpenCrate(UUID playerUuid) {
        return openCrates.get(playerUuid);
    }
    
    public void clearOpenCrate(UUID playerUuid) {
        openCrates.remove(playerUuid);
    }
    
    /**
     * The reroll chances the player has left since the crate was last opened.
     */
    public int getRerollChances(UUID playerUuid) {
        return rerollChances.getOrDefault(playerUuid, 0);
    }
    
    public void setRerollChances(UUID playerUuid, int chances) {
        rerollChances.put(playerUuid, chances);
    }
}
