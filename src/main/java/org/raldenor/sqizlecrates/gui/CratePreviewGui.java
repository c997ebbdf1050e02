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
import org.bukkit.inventory.meta.PotionMeta;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.crate.Crate;
import org.raldenor.sqizlecrates.crate.Reward;
import org.raldenor.sqizlecrates.utils.ItemBuilder;

/**
 * Builds a preview inventory for a crate and records, per player UUID, which crate that player is
 * previewing, until clearOpenPreview removes it.
 */
public class CratePreviewGui {

    private final SqizleCrates plugin;
    /**
     * Holds at most one crate per player; opening a second preview replaces the first entry.
     */
    private final Map<UUID, Crate> openPreviews = new HashMap<>();

    public CratePreviewGui(SqizleCrates plugin) {
        this.plugin = plugin;
    }

    /**
     * Opens a preview of a crate's contents for a player
     * @param player The player to show the preview to
     * @param crate The crate to preview
     */
    public void open(Player player, Crate crate) {
        // Store which crate is being previewed
        openPreviews.put(player.getUniqueId(), crate);

        // Create the inventory
        String title = ChatColor.translateAlternateColorCodes('&', "&8Preview: " + crate.getGuiTitle());

        // Min 3 rows, max 6 rows
        int rows = Math.min(6, Math.max(3, crate.getGuiRows()));
        // Rows are clamped to 3..6 before sizing, so getGuiRows() of 2 gives 27 slots and 8 gives
        // 54.
        int size = rows * 9;

        Inventory inv = Bukkit.createInventory(null, size, title);

        if (plugin.getDebugManager().isDebugEnabled()) {
            plugin.getDebugManager().log("Creating Preview GUI for " + player.getName() + " with title: " + title);
            plugin.getDebugManager().log("Preview GUI size: " + size + " slots (" + rows + " rows)");
        }

        // Add filler items if enabled
        if (crate.isFillerEnabled()) {
            Material fillerMaterial;
            try {
                // Material.valueOf needs the exact enum constant name, so a lower-case name such
                // as "black_stained_glass_pane" falls back to the default below.
                fillerMaterial = Material.valueOf(crate.getFillerMaterial());
            } catch (IllegalArgumentException e) {
                fillerMaterial = Material.BLACK_STAINED_GLASS_PANE;
                plugin.getLogger().warning("Invalid filler material: " + crate.getFillerMaterial() + ", using BLACK_STAINED_GLASS_PANE");
            }

            ItemBuilder filler = new ItemBuilder(fillerMaterial.name())
                    .setName(ChatColor.translateAlternateColorCodes('&', crate.getFillerName()));

            // Filler goes in first so that rewards placed afterwards overwrite their own slots.
            for (int i = 0; i < size; i++) {
                inv.setItem(i, filler.build());
            }
        }

        // Debug log
        if (plugin.getDebugManager().isDebugEnabled()) {
            plugin.getDebugManager().log("Adding " + crate.getRewards().size() + " rewards to the Preview GUI");
        }

        // Place all rewards directly in their assigned slots
        for (Reward reward : crate.getRewards()) {
            // Skip if display material is null to prevent errors
            if (reward.getDisplayMaterial() == null) {
                // A null display material is skipped here, before Material.valueOf is reached.
                plugin.getLogger().warning("Skipping reward with null display material: " + reward.getId());
                continue;
            }

            Material displayMaterial;
            try {
                displayMaterial = Material.valueOf(reward.getDisplayMaterial());
            } catch (IllegalArgumentException e) {
                // Unknown material names still show the reward, as STONE.
                displayMaterial = Material.STONE;
                plugin.getLogger().warning("Invalid display material: " + reward.getDisplayMaterial() + ", using STONE for reward " + reward.getId());
            }

            // This builder is only placed for non-item rewards; item rewards are shown from a
            // clone of the given item further down.
            ItemBuilder rewardItem = new ItemBuilder(displayMaterial.name())
                    .setName(ChatColor.translateAlternateColorCodes('&', reward.getDisplayName()));

            // Add lore to the item if it exists
            List<String> lore = new ArrayList<>();
            if (reward.getDisplayLore() != null) {
                lore.addAll(reward.getDisplayLore());
            }

            // Add preview text at the end
            lore.add("");
            lore.add(ChatColor.GRAY + "This is just a preview.");
            lore.add(ChatColor.GRAY + "Use a key to open this crate.");

            rewardItem.setLore(lore);

            // Item rewards are shown as a copy of the actual item to preserve its properties
            if (reward.getGiveType().equalsIgnoreCase("item") && reward.getGiveItem() != null) {
                ItemStack giveItem = reward.getGiveItem();
                // Check if the item has enchantments or potion effects
                boolean hasSpecialProperties = !giveItem.getEnchantments().isEmpty() ||
                        (giveItem.getItemMeta() instanceof PotionMeta);

                // Clone the actual item to preserve properties
                ItemStack displayItem = giveItem.clone();

                // Update display name and add preview lore
                ItemMeta meta = displayItem.getItemMeta();
                if (meta != null) {
                    // A null or empty display name keeps the cloned item's own name.
                    if (reward.getDisplayName() != null && !reward.getDisplayName().isEmpty()) {
                        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', reward.getDisplayName()));
                    }

                    // Preserve potion effects if it's a potion
                    if (hasSpecialProperties && giveItem.getItemMeta() instanceof PotionMeta && meta instanceof PotionMeta) {
                        PotionMeta givePotionMeta = (PotionMeta) giveItem.getItemMeta();
                        PotionMeta displayPotionMeta = (PotionMeta) meta;
                        
                        if (givePotionMeta.hasColor()) {
                            displayPotionMeta.setColor(givePotionMeta.getColor());
                        }
                        if (givePotionMeta.getBasePotionData() != null) {
                            displayPotionMeta.setBasePotionData(givePotionMeta.getBasePotionData());
                        }
                        
                        if (givePotionMeta.hasCustomEffects()) {
                            givePotionMeta.getCustomEffects().forEach(effect -> {
                                displayPotionMeta.addCustomEffect(effect, true);
                            });
                        }
                    }

                    // Add lore to the item
                    List<String> itemLore = new ArrayList<>();
                    if (reward.getDisplayLore() != null) {
                        itemLore.addAll(reward.getDisplayLore());
                    }

                    // Add preview text at the end
                    itemLore.add("");
                    itemLore.add(ChatColor.GRAY + "This is just a preview.");
                    itemLore.add(ChatColor.GRAY + "Use a key to open this crate.");

                    // Process all lore lines to ensure proper color formatting
                    List<String> processedLore = new ArrayList<>();
                    // Every lore line is colour-translated here, including the reward's own lines
                    // and the preview footer.
                    for (String line : itemLore) {
                        processedLore.add(ChatColor.translateAlternateColorCodes('&', line));
                    }
                    
                    meta.setLore(processedLore);
                    displayItem.setItemMeta(meta);
                }

                // Place at the exact slot specified in the reward
                if (reward.getSlot() >= 0 && reward.getSlot() < size) {
                    inv.setItem(reward.getSlot(), displayItem);
                } else {
                    plugin.getLogger().warning("Reward slot " + reward.getSlot() +
                            " is out of bounds for inventory size " + size +
                            " in crate " + crate.getName());
                }
                // Item rewards stop here so the standard display below is not placed over them.
                continue;
            }

            // For other rewards, use the standard display
            if (reward.getSlot() >= 0 && reward.getSlot() < size) {
                inv.setItem(reward.getSlot(), rewardItem.build());
            } else {
                plugin.getLogger().warning("Reward slot " + reward.getSlot() +
                        " is out of bounds for inventory size " + size +
                        " in crate " + crate.getName());
            }
        }

        // Open the inventory
        player.openInventory(inv);
    }

    /**
     * Gets the crate being previewed
     * @param playerUuid The player's UUID
     * @return The crate being previewed, or null if none
     */
    public Crate getOpenPreview(UUID playerUuid) {
        // Returns null when the player has no preview recorded.
        return openPreviews.get(playerUuid);
    }

    /**
     * Clears the preview data for a player
     * @param playerUuid The player's UUID
     */
    public void clearOpenPreview(UUID playerUuid) {
        openPreviews.remove(playerUuid);
    }
}
