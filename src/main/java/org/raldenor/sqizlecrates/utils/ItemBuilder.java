package org.raldenor.sqizlecrates.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds item stacks from a material name. Name and lore take '&' colour codes; each build()
 * makes a new stack.
 */
public class ItemBuilder {
    private final Material material;
    private String name;
    private List<String> lore;
    private int amount = 1;
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    /**
     * The name must be a Material constant, e.g. "CHEST".
     */
    public ItemBuilder(String materialName) {
        this.material = Material.valueOf(materialName);
    }

    public ItemBuilder setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * A null list sets no lore.
     */
    public ItemBuilder setLore(List<String> lore) {
        this.lore = lore;
        return this;
    }

    public ItemBuilder setLore(String... lore) {
        return setLore(Arrays.asList(lore));
    }

    public ItemBuilder setAmount(int amount) {
        this.amount = amount;
        return this;
    }

    public ItemBuilder addEnchantment(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
        return this;
    }

    public ItemStack build() {
        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            if (name != null) {
                meta.setDisplayName(ColorUtils.color(name));
            }
            if (lore != null) {
                List<String> coloredLore = new ArrayList<>();
                for (String line : lore) {
                    coloredLore.add(ColorUtils.color(line));
                }
                meta.setLore(coloredLore);
            }
            // Levels above the normal maximum are kept as given.
            enchantments.forEach((enchantment, level) -> meta.addEnchant(enchantment, level, true));
            item.setItemMeta(meta);
        }
        return item;
    }
}
