// Stand-in for the Bukkit API of Minecraft 1.20.4 (stubs/): only what SqizleCrates calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Type, amount and meta (display name, lore, enchantments). getItemMeta hands out a copy, which
 * takes effect through setItemMeta.
 */
public class ItemStack implements Cloneable {
    /**
     * getMaxStackSize always gives 64 in this stub, whatever the type; Bukkit takes the material's
     * own maximum, such as 16 for an ender pearl or 1 for a sword, so stacking limits in addItem
     * differ for such items.
     */
    private Material type;
    private int amount;
    private Meta meta = new Meta();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return 64;
    }

    public boolean hasItemMeta() {
        return !meta.equals(new Meta());
    }

    /**
     * A copy, or null for air.
     */
    public ItemMeta getItemMeta() {
        return type.isAir() ? null : meta.clone();
    }

    /**
     * Always true here, where Bukkit returns false for meta that does not suit the item's type; an
     * ItemMeta not made by this class fails the cast with ClassCastException.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? new Meta() : (Meta) itemMeta.clone();
        return true;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return meta.getEnchants();
    }

    /**
     * Same type and meta; the amount does not count.
     */
    public boolean isSimilar(ItemStack stack) {
        return stack != null && stack.type == type && stack.meta.equals(meta);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItemStack stack && isSimilar(stack) && stack.amount == amount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack stack = (ItemStack) super.clone();
            stack.meta = meta.clone();
            return stack;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + ", " + meta + "}";
    }

    private static final class Meta implements ItemMeta {
        private String displayName;
        private List<String> lore;
        private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();

        @Override
        public boolean hasDisplayName() {
            return displayName != null && !displayName.isEmpty();
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void setDisplayName(String name) {
            this.displayName = name;
        }

        @Override
        public boolean hasLore() {
            return lore != null && !lore.isEmpty();
        }

        @Override
        public List<String> getLore() {
            return lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public void setLore(List<String> lore) {
            this.lore = lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public Map<Enchantment, Integer> getEnchants() {
            return new LinkedHashMap<>(enchants);
        }

        /**
         * ignoreLevelRestriction is ignored, so any level is stored, whereas Bukkit refuses a
         * level outside the enchantment's range and returns false unless that flag is true.
         */
        @Override
        public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
            return !Objects.equals(enchants.put(ench, level), level);
        }

        @Override
        public Meta clone() {
            Meta copy = new Meta();
            copy.displayName = displayName;
            copy.setLore(lore);
            copy.enchants = getEnchants();
            return copy;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Meta other && Objects.equals(displayName, other.displayName)
                    && Objects.equals(hasLore() ? lore : null, other.hasLore() ? other.lore : null)
                    && enchants.equals(other.enchants);
        }

        @Override
        public int hashCode() {
            return Objects.hash(displayName, hasLore() ? lore : null, enchants);
        }

        @Override
        public String toString() {
            return "name=" + displayName + ", lore=" + lore + ", enchants=" + enchants;
        }
    }
}
