/*
 * Opens a single 27-slot chest titled "Crate Editor" that lists each loaded crate as a chest item
 * named after the crate's display name, with an edit hint as lore. At most 17 crates are shown,
 * starting at slot 10, so they fill slots 10 to 26; any crates after the 17th in the map's
 * iteration order are left out.
 */
package org.raldenor.sqizlecrates.gui;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.crate.Crate;
import org.raldenor.sqizlecrates.utils.ItemBuilder;

public class CrateEditorGui {

    private final SqizleCrates plugin;

    public CrateEditorGui(SqizleCrates plugin) {
        this.plugin = plugin;
    }

    public void open(Player player) {
        Inventory inv = Bukkit.createInventory(null, InventoryType.CHEST,
                ChatColor.translateAlternateColorCodes('&', "Crate Editor"));

        Crate[] crates = plugin.getCrateManager().getCrates().values().toArray(new Crate[0]);
        // The i < 17 bound keeps 10 + i at 26 or below, the last slot of the chest.
        for (int i = 0; i < crates.length && i < 17; i++) {
            ItemStack item = new ItemBuilder("CHEST")
                    .setName(crates[i].getDisplayName())
                    .setLore("Click to edit")
                    .build();
            inv.setItem(10 + i, item);
        }
        player.openInventory(inv);
    }
}
