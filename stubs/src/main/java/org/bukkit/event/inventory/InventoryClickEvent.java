// Stand-in for the Bukkit API of Minecraft 1.20.4 (stubs/): only what SqizleCrates calls.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * A click on a raw slot of a view: raw slots below the top inventory's size are the top
 * inventory, the rest the player's own.
 */
public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final boolean shiftClick;
    private final boolean rightClick;

    public InventoryClickEvent(InventoryView view, int rawSlot, boolean shiftClick, boolean rightClick) {
        super(view);
        this.rawSlot = rawSlot;
        this.shiftClick = shiftClick;
        this.rightClick = rightClick;
    }

    public int getSlot() {
        return getView().convertSlot(rawSlot);
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ItemStack getCurrentItem() {
        return getView().getItem(rawSlot);
    }

    public boolean isShiftClick() {
        return shiftClick;
    }

    public boolean isRightClick() {
        return rightClick;
    }

    public boolean isLeftClick() {
        return !rightClick;
    }
}
