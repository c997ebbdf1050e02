// Stand-in for the Bukkit API of Minecraft 1.20.4 (stubs/): only what SqizleCrates calls.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    /**
     * Fills similar stacks up to their maximum first, then empty slots; returns what did not fit.
     */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /**
     * Removes the amounts given from similar stacks; returns what could not be removed.
     */
    HashMap<Integer, ItemStack> removeItem(ItemStack... items);

    /**
     * The stacks themselves, not copies: a change to one changes the inventory.
     */
    ItemStack[] getContents();

    void clear(int index);
}
