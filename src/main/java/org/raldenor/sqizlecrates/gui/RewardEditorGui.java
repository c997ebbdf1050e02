/*
 * Builds the 45-slot reward editor for a crate, placing each reward's display item at its own slot
 * and a "New Reward" emerald at slot 40. Item rewards that are enchanted or potions get their
 * enchantments and potion data copied onto the display item. Other rewards show only their display
 * material, name, lore and, for item rewards, stack size. getNextSlot picks where a newly added
 * reward goes by taking the first free entry of VALID_SLOTS. The title ends in "Crate Rewards",
 * which is what click handling matches on.
 */
package org.raldenor.sqizlecrates.gui;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.crate.Crate;
import org.raldenor.sqizlecrates.crate.Reward;
import org.raldenor.sqizlecrates.utils.ItemBuilder;

public class RewardEditorGui {

    private final SqizleCrates plugin;
    /**
     * The 21 inner slots of a five-row inventory: columns two to eight of rows two to four. This
     * leaves the border and slot 40 outside.
     */
    public static final int[] VALID_SLOTS = {10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34};

    public RewardEditorGui(SqizleCrates plugin) {
        this.plugin = plugin;
    }

    public void open(Player player, Crate crate) {
        String title = ChatColor.translateAlternateColorCodes('&', crate.getName() + " Crate Rewards");
        Inventory inv = Bukkit.createInventory(null, 45, title);

        // Fill the inventory with filler items if enabled
        if (crate.isFillerEnabled()) {
            Material fillerMaterial;
            try {
                // An unknown material name falls back to black glass pane and logs a warning
                // instead of failing the whole screen.
                fillerMaterial = Material.valueOf(crate.getFillerMaterial());
            } catch (IllegalArgumentException e) {
                fillerMaterial = Material.BLACK_STAINED_GLASS_PANE;
                plugin.getLogger().warning("Invalid filler material '" + crate.getFillerMaterial() +
                        "' for crate " + crate.getName() + ". Using BLACK_STAINED_GLASS_PANE.");
            }

            ItemBuilder filler = new ItemBuilder(fillerMaterial.name())
                    .setName(crate.getFillerName());

            for (int i = 0; i < 45; i++) {
                inv.setItem(i, filler.build());
            }
        }

        // Add existing rewards to their specific slots
        for (Reward reward : crate.getRewards()) {
            Material displayMaterial;
            try {
                // Each reward with an unknown display material falls back to STONE the same way.
                displayMaterial = Material.valueOf(reward.getDisplayMaterial());
            } catch (IllegalArgumentException e) {
                displayMaterial = Material.STONE;
                plugin.getLogger().warning("Invalid display material '" + reward.getDisplayMaterial() +
                        "' for reward in crate " + crate.getName() + ". Using STONE.");
            }

            ItemBuilder item = new ItemBuilder(displayMaterial.name())
                    .setName(reward.getDisplayName())
                    .setLore(reward.getDisplayLore());

            // For item rewards, ensure the item looks exactly like the actual reward
            if (reward.getGiveType().equals("item") && reward.getGiveItem() != null) {
                ItemStack giveItem = reward.getGiveItem();

                // Preserve amount
                if (giveItem.getAmount() > 1) {
                    // Only stacks larger than one change the amount; single items keep the
                    // builder's default.
                    item.setAmount(giveItem.getAmount());
                }

                // Handle enchantments and special properties
                boolean hasSpecialProperties = !giveItem.getEnchantments().isEmpty() ||
                        (giveItem.getItemMeta() instanceof PotionMeta);

                // Item rewards without enchantments or potion meta skip this and use the plain
                // built item, so none of their other meta is carried over.
                if (hasSpecialProperties) {
                    ItemStack displayItem = item.build();
                    ItemMeta meta = displayItem.getItemMeta();

                    if (meta != null) {
                        // Add enchantments
                        for (Map.Entry<Enchantment, Integer> entry : giveItem.getEnchantments().entrySet()) {
                            // The third argument lets levels beyond the enchantment's usual
                            // maximum be applied.
                            meta.addEnchant(entry.getKey(), entry.getValue(), true);
                        }

                        // Handle potion effects if it's a potion
                        if (giveItem.getItemMeta() instanceof PotionMeta &&
                                meta instanceof PotionMeta) {

                            PotionMeta givePotionMeta =
                                    (PotionMeta) giveItem.getItemMeta();
                            PotionMeta displayPotionMeta =
                                    (PotionMeta) meta;

                            // Copy potion color
                            if (givePotionMeta.hasColor()) {
                                displayPotionMeta.setColor(givePotionMeta.getColor());
                            }

                            // Copy base potion type
                            if (givePotionMeta.getBasePotionData() != null) {
                                displayPotionMeta.setBasePotionData(givePotionMeta.getBasePotionData());
                            }

                            // Copy custom effects
                            if (givePotionMeta.hasCustomEffects()) {
                                givePotionMeta.getCustomEffects().forEach(effect -> {
                                    displayPotionMeta.addCustomEffect(effect, true);
                                });
                            }
                        }

                        displayItem.setItemMeta(meta);
                    }

                    inv.setItem(reward.getSlot(), displayItem);
                    continue;
                }
            }

            // For simple items, use the base item with set properties
            inv.setItem(reward.getSlot(), item.build());
        }

        // Add "new reward" item at the bottom
        ItemBuilder newRewardItem = new ItemBuilder("EMERALD")
                .setName(ChatColor.GREEN + "New Reward")
                .setLore(List.of(
                        ChatColor.GRAY + "Click an item in your inventory",
                        ChatColor.GRAY + "to add it as a reward"
                ));
        // Set after the rewards, so a reward stored at slot 40 is covered by the emerald.
        inv.setItem(40, newRewardItem.build());

        player.openInventory(inv);
    }

    public int getNextSlot(Crate crate) {
        // Collects every reward's slot once. Each valid slot is then checked against this array in
        // order.
        int[] usedSlots = crate.getRewards().stream().mapToInt(Reward::getSlot).toArray();
        for (int slot : VALID_SLOTS) {
            boolean used = false;
            for (int usedSlot : usedSlots) {
                if (slot == usedSlot) {
                    used = true;
                    break;
                }
            }
            // For example, rewards at slots 10, 11 and 13 make this return 12.
            if (!used) return slot;
        }
        // Reached only when all 21 valid slots are taken.
        return 10;
    }
}
