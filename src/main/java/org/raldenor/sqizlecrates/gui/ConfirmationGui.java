/*
 * Shows a 27-slot confirmation screen for a reward a player has drawn, and remembers per player
 * UUID both that reward and the crate name it came from until clearPendingReward drops them
 * together. openConfirmationGui stores the pending reward and crate name first, then reads the
 * player's remaining rerolls from the crate GUI, which resets them each time a crate is opened.
 * The screen is filled with black panes, with the reward preview in centre slot 13 and Confirm in
 * slot 11. Slot 15 holds a reroll button, a disabled reroll barrier or a return-to-crate button,
 * chosen by the crate's roll mode and the chances left. The getters expose the stored entries by
 * player UUID.
 */
package org.raldenor.sqizlecrates.gui;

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
import org.bukkit.inventory.meta.PotionMeta;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.crate.Crate;
import org.raldenor.sqizlecrates.crate.Reward;
import org.raldenor.sqizlecrates.utils.ItemBuilder;

public class ConfirmationGui {
    
    private final SqizleCrates plugin;
    /**
     * Reward awaiting confirmation for each player; each open overwrites the player's previous
     * entry.
     */
    private final Map<UUID, Reward> pendingRewards = new HashMap<>();
    /**
     * Crate name that came with the reward; it is always set and removed together with
     * pendingRewards, so the two maps hold the same keys.
     */
    private final Map<UUID, String> originalCrateNames = new HashMap<>();
    
    public ConfirmationGui(SqizleCrates plugin) {
        this.plugin = plugin;
    }
    
    public void openConfirmationGui(Player player, Reward reward, String crateName) {
        if (plugin.getDebugManager().isDebugEnabled()) {
            plugin.getDebugManager().log("Opening confirmation GUI for " + player.getName() + " with reward: " + reward.getDisplayName());
        }
        
        // Stored before the screen is built, so the pending reward and crate name are already
        // available once the inventory is shown.
        pendingRewards.put(player.getUniqueId(), reward);
        originalCrateNames.put(player.getUniqueId(), crateName);
        
        // Get crate to check reroll chances
        Crate crate = plugin.getCrateManager().getCrate(crateName);
        // Stays 0 when the crate name does not resolve; with a null crate the slot 15 branch below
        // shows the return button, so this value is then not displayed.
        int rerollChances = 0;
        if (crate != null) {
            rerollChances = plugin.getCrateGui().getRerollChances(player.getUniqueId());
            if (plugin.getDebugManager().isDebugEnabled()) {
                plugin.getDebugManager().log("Player " + player.getName() + " has " + rerollChances + " reroll chances in crate " + crateName);
            }
        }
        
        Inventory inv = Bukkit.createInventory(null, 27, 
                ChatColor.translateAlternateColorCodes('&', "&8Confirm Reward Selection"));
        
        // Fill background with black stained glass panes
        ItemBuilder filler = new ItemBuilder(Material.BLACK_STAINED_GLASS_PANE.name())
                .setName(" ");
        
        for (int i = 0; i < 27; i++) {
            inv.setItem(i, filler.build());
        }
        
        // Create reward item in the middle
        Material displayMaterial;
        try {
            // valueOf needs the exact enum constant name, such as "DIAMOND_SWORD"; an unknown name
            // throws IllegalArgumentException and the preview falls back to STONE with a warning.
            displayMaterial = Material.valueOf(reward.getDisplayMaterial());
        } catch (IllegalArgumentException e) {
            displayMaterial = Material.STONE;
            plugin.getLogger().warning("Invalid material in reward: " + reward.getDisplayMaterial());
        }
        
        // Always use properly formatted display name and lore from the reward
        ItemBuilder rewardItem = new ItemBuilder(displayMaterial.name())
                .setName(ChatColor.translateAlternateColorCodes('&', reward.getDisplayName()))
                .setLore(reward.getDisplayLore());
                
        // If it's an item reward with special properties (enchantments or potion effects),
        // we'll need to modify the built item directly
        if (reward.getGiveType().equals("item") && reward.getGiveItem() != null) {
            // Reached only for rewards whose give type is exactly "item" (case-sensitive) and that
            // carry a give item.
            ItemStack giveItem = reward.getGiveItem();
            
            // Set the amount if needed
            if (giveItem.getAmount() > 1) {
                // An amount of 1 leaves the builder's amount alone; a give item of 16 arrows, for
                // example, shows a preview stack of 16.
                rewardItem.setAmount(giveItem.getAmount());
            }
            
            // Check if this item has special properties that should be preserved
            boolean hasSpecialProperties = !giveItem.getEnchantments().isEmpty() || 
                                         giveItem.getItemMeta() instanceof PotionMeta;
            
            // If it has special properties, we need to build and modify
            if (hasSpecialProperties) {
                // Built first so its meta can be edited directly; the reward's display name and
                // lore set by the builder are kept, and only enchantments and potion data are
                // copied onto them.
                ItemStack displayItem = rewardItem.build();
                ItemMeta meta = displayItem.getItemMeta();
                
                // With null meta nothing is copied and the plain built item is shown. Otherwise
                // each enchantment is added with the level restriction ignored, so a level above
                // the vanilla maximum, such as Sharpness 10, shows unchanged.
                if (meta != null) {
                    // Add enchantments from the original item
                    giveItem.getEnchantments().forEach((enchant, level) -> 
                        meta.addEnchant(enchant, level, true));
                    
                    // Add potion effects if applicable
                    if (giveItem.getItemMeta() instanceof PotionMeta && meta instanceof PotionMeta) {
                        // Potion data is copied only when the display material itself has
                        // PotionMeta, for example a POTION preview for a potion reward; a
                        // non-potion display keeps just the enchantments.
                        PotionMeta givePotionMeta = (PotionMeta) giveItem.getItemMeta();
                        PotionMeta displayPotionMeta = (PotionMeta) meta;
                        
                        if (givePotionMeta.hasColor()) {
                            // A custom colour is copied only when the give item has one, so the
                            // display keeps its default colour otherwise.
                            displayPotionMeta.setColor(givePotionMeta.getColor());
                        }
                        
                        if (givePotionMeta.getBasePotionData() != null) {
                            displayPotionMeta.setBasePotionData(givePotionMeta.getBasePotionData());
                        }
                        
                        // Custom effects are added with overwrite true, so an effect of the same
                        // type already on the display meta is replaced.
                        if (givePotionMeta.hasCustomEffects()) {
                            givePotionMeta.getCustomEffects().forEach(effect -> 
                                displayPotionMeta.addCustomEffect(effect, true));
                        }
                    }
                    
                    // Bukkit's getItemMeta hands back a copy, so the edited meta must be written
                    // back for the changes to appear on the item.
                    displayItem.setItemMeta(meta);
                }
                
                // Slot 13 is the centre of the 3x9 grid; slot 11 and slot 15 flank it two slots to
                // either side.
                inv.setItem(13, displayItem);
            } else {
                // No special properties, just use the builder
                inv.setItem(13, rewardItem.build());
            }
        } else {
            inv.setItem(13, rewardItem.build());
        }
        
        // Create confirm button
        ItemBuilder confirmItem = new ItemBuilder(Material.LIME_STAINED_GLASS_PANE.name())
                .setName(ChatColor.GREEN + "Confirm")
                .setLore(List.of(ChatColor.GRAY + "Click to claim this reward"));
        
        // Confirm always sits in slot 11, whatever the crate's mode.
        inv.setItem(11, confirmItem.build());
        
        // Only show reroll button if the crate is in roll mode
        if (crate != null && crate.isRollMode()) {
            // Create reroll button with different display based on available chances
            if (rerollChances > 0) {
                // Shown only while at least one chance remains; the lore repeats the count read
                // above, for example "Reroll chances: 2".
                ItemBuilder rerollItem = new ItemBuilder(Material.ENDER_EYE.name())
                        .setName(ChatColor.GOLD + "Reroll")
                        .setLore(List.of(ChatColor.GRAY + "Click to reroll for a different reward", 
                                         ChatColor.YELLOW + "Reroll chances: " + rerollChances));
                
                inv.setItem(15, rerollItem.build());
            } else {
                // Different appearance when no reroll chances left
                ItemBuilder disabledRerollItem = new ItemBuilder(Material.BARRIER.name())
                        .setName(ChatColor.RED + "No Rerolls Left")
                        .setLore(List.of(ChatColor.GRAY + "You have no reroll chances remaining"));
                
                // At 0 chances the slot still holds a barrier, so the layout stays the same in
                // roll mode.
                inv.setItem(15, disabledRerollItem.build());
            }
        } else {
            // If not in roll mode, show a "Return to Crate" button instead
            ItemBuilder returnItem = new ItemBuilder(Material.RED_STAINED_GLASS_PANE.name())
                    .setName(ChatColor.RED + "Return to Crate")
                    .setLore(List.of(ChatColor.GRAY + "Click to go back to the crate selection"));
            
            // Used when the crate is not in roll mode or the crate name did not resolve.
            inv.setItem(15, returnItem.build());
        }
        
        // Opening replaces whatever inventory the player had open.
        player.openInventory(inv);
    }
    
    /**
     * Returns null when no reward is pending for the player.
     */
    public Reward getPendingReward(UUID playerUuid) {
        return pendingRewards.get(playerUuid);
    }
    
    /**
     * Returns null when nothing is pending, same as getPendingReward.
     */
    public String getOriginalCrateName(UUID playerUuid) {
        return originalCrateNames.get(playerUuid);
    }
    
    /**
     * Removes both entries at once so the two maps stay in step.
     */
    public void clearPendingReward(UUID playerUuid) {
        pendingRewards.remove(playerUuid);
        originalCrateNames.remove(playerUuid);
    }
}
