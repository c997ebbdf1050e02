/*
 * Builds a fixed 45-slot admin screen for one crate, with its display name, key and permission
 * settings, placement, delete, rewards and selection mode in slots 10 to 16 of the second row. The
 * screen only shows state: the click listener finds the crate again by reading its name back out
 * of the title. Each toggle therefore reopens this screen to refresh the lore instead of editing
 * the open inventory.
 */
package org.raldenor.sqizlecrates.gui;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.crate.Crate;
import org.raldenor.sqizlecrates.utils.ItemBuilder;

public class CrateSettingsGui {

    private final SqizleCrates plugin;

    public CrateSettingsGui(SqizleCrates plugin) {
        this.plugin = plugin;
    }

    /**
     * The layout is rebuilt from the crate's current fields on every call, so changes must already
     * be set on the crate before calling this for the screen to show them.
     */
    public void open(Player player, Crate crate) {
        // The title is "Crate Settings: " followed by the crate name. Click handling strips colors
        // and this prefix to look the crate up, so changing this text changes how the crate is
        // found.
        Inventory inv = Bukkit.createInventory(null, 45,
                ChatColor.translateAlternateColorCodes('&', "Crate Settings: " + crate.getName()));

        // Fill the inventory with filler items if enabled
        if (crate.isFillerEnabled()) {
            ItemBuilder filler = new ItemBuilder(crate.getFillerMaterial())
                    .setName(crate.getFillerName());

            // All 45 slots get filler first. The setting items placed afterwards overwrite slots
            // 10 to 16, leaving the filler as the border.
            for (int i = 0; i < 45; i++) {
                inv.setItem(i, filler.build());
            }
        }

        // Display Name
        inv.setItem(10, new ItemBuilder("NAME_TAG")
                .setName("&eDisplay Name")
                .setLore(List.of(crate.getDisplayName()))
                .build());

        // Key Requirements with toggle functionality
        inv.setItem(11, new ItemBuilder("TRIPWIRE_HOOK")
                .setName("&eKey Requirements")
                .setLore(List.of(
                        crate.isKeyRequired() ? "&aEnabled" : "&cDisabled",
                        "&7Click to toggle"
                ))
                .build());

        // Permission Requirements with toggle functionality
        inv.setItem(12, new ItemBuilder("PAPER")
                .setName("&ePermission Requirements")
                .setLore(List.of(
                        crate.getPermission().isEmpty() ? "&cNone" : "&a" + crate.getPermission(),
                        "&7Click to toggle"
                ))
                .build());

        // Crate Placement
        String coordinates = "Not set";
        // Both stay "Unknown" when the crate has no location. The world name also stays "Unknown"
        // when the location has no world, and the block type when the block there is air.
        // Coordinates stay "Not set" only when there is no location.
        String worldName = "Unknown";
        String blockType = "Unknown";

        if (crate.getLocation() != null) {
            coordinates = String.format("%d, %d, %d",
                    crate.getLocation().getBlockX(),
                    crate.getLocation().getBlockY(),
                    crate.getLocation().getBlockZ());

            if (crate.getLocation().getWorld() != null) {
                worldName = crate.getLocation().getWorld().getName();
            }

            Block block = crate.getLocation().getBlock();
            // Air is shown as "Unknown" rather than "Air", so an empty spot reads the same as an
            // unknown block.
            if (block != null && block.getType() != Material.AIR) {
                blockType = formatBlockType(block.getType().name());
            }
        }

        // Using ItemBuilder with setLore to support multiple lines
        inv.setItem(13, new ItemBuilder("CHEST")
                .setName("&eCrate Placement")
                .setLore(Arrays.asList(
                        ChatColor.WHITE + "The location and the block the crate is.",
                        "",
                        ChatColor.GRAY + "Location:",
                        ChatColor.WHITE + coordinates + " in " + worldName + " (" + blockType + ")",
                        "",
                        ChatColor.GRAY + "Click to set new location!"
                ))
                .build());

        // Remove Crate
        inv.setItem(14, new ItemBuilder("BARRIER")
                .setName("&cRemove Crate")
                .setLore(List.of("&7Click to delete this crate"))
                .build());

        // Rewards
        inv.setItem(15, new ItemBuilder("DIAMOND")
                .setName("&eRewards")
                .setLore(List.of("&7Click to edit rewards"))
                .build());

        // Reward Selection Mode - Using HOPPER with both Selection and Roll available
        inv.setItem(16, new ItemBuilder("HOPPER")
                .setName("&eReward Selection Mode")
                .setLore(List.of(
                        crate.isRollMode() ? "&aRoll" : "&aSelection",
                        "&7Click to toggle between Selection and Roll mode"
                ))
                .build());

        player.openInventory(inv);
    }

    /**
     * Lowercases the material name, splits it on underscores, uppercases the first letter of each
     * piece and joins the pieces with spaces. For example, "CHEST" becomes "Chest".
     */
    private String formatBlockType(String materialName) {
        // Convert "OAK_PLANKS" to "Oak Planks" format
        String[] words = materialName.toLowerCase().split("_");
        StringBuilder formatted = new StringBuilder();

        for (String word : words) {
            formatted.append(Character.toUpperCase(word.charAt(0)))
                    .append(word.substring(1))
                    .append(" ");
        }

        // The trim drops the space appended after the last word.
        return formatted.toString().trim();
    }
}
