// Stand-in for the Bukkit API of Minecraft 1.20.4 (stubs/): only what SqizleCrates calls.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
