// Stand-in for the Bukkit API of Minecraft 1.20.4 (stubs/): only what SqizleCrates calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/**
 * The top inventory a player looks at, over the player's own inventory (the bottom).
 */
public abstract class InventoryView {
    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    public abstract String getTitle();

    /**
     * Raw slots below the top inventory's size are its slots; the rest count on in the bottom one.
     */
    public int convertSlot(int rawSlot) {
        int topSize = getTopInventory().getSize();
        return rawSlot < topSize ? rawSlot : rawSlot - topSize;
    }

    public ItemStack getItem(int rawSlot) {
        if (rawSlot < 0) return null;
        Inventory inventory = rawSlot < getTopInventory().getSize() ? getTopInventory() : getBottomInventory();
        int slot = convertSlot(rawSlot);
        return slot < inventory.getSize() ? inventory.getItem(slot) : null;
    }
}
