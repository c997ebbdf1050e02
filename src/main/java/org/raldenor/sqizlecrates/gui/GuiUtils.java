package org.raldenor.sqizlecrates.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.crate.Crate;
import org.raldenor.sqizlecrates.crate.Reward;

/**
 * Routes clicks and drags in three admin screens (the crate list, per-crate settings and the
 * reward editor), recognized by their color-stripped inventory titles, and applies and saves the
 * chosen change to the crate. Two UUID-keyed maps carry per-player state between steps: which
 * crate a player is placing by clicking a block, and which crate's reward editor is open. The
 * reward editor branch reads the second map, so opening that editor must be paired with
 * setPlayerEditingRewards. Constructing an instance registers it as a Bukkit listener.
 */
public class GuiUtils implements Listener {

    private final SqizleCrates plugin;
    private final CrateEditorGui editorGui;
    private final CrateSettingsGui settingsGui;
    private final RewardEditorGui rewardGui;
    /**
     * Holds the crate name, not the Crate object, until clearPlayerSettingLocation is called. A
     * later call for the same player replaces it.
     */
    private final Map<UUID, String> playersSettingLocation;
    /**
     * Filled when the settings screen opens the reward editor, and read on every reward-editor
     * click. Without an entry those clicks are neither handled nor cancelled.
     */
    private final Map<UUID, Crate> playersEditingRewards;

    public GuiUtils(SqizleCrates plugin) {
        this.plugin = plugin;
        this.editorGui = new CrateEditorGui(plugin);
        this.settingsGui = new CrateSettingsGui(plugin);
        this.rewardGui = new RewardEditorGui(plugin);
        this.playersSettingLocation = new HashMap<>();
        this.playersEditingRewards = new HashMap<>();

        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    public CrateEditorGui getCrateEditorGui() {
        return editorGui;
    }

    public RewardEditorGui getRewardEditorGui() {
        return rewardGui;
    }

    public void setPlayerSettingLocation(Player player, String crateName) {
        playersSettingLocation.put(player.getUniqueId(), crateName);
        player.sendMessage(ChatColor.GREEN + "Right-click a block to set the crate location.");
    }

    public String getPlayerSettingLocation(Player player) {
        return playersSettingLocation.get(player.getUniqueId());
    }

    public void clearPlayerSettingLocation(Player player) {
        playersSettingLocation.remove(player.getUniqueId());
    }

    public void setPlayerEditingRewards(Player player, Crate crate) {
        playersEditingRewards.put(player.getUniqueId(), crate);
    }

    public Crate getPlayerEditingRewards(Player player) {
        return playersEditingRewards.get(player.getUniqueId());
    }

    public void clearPlayerEditingRewards(Player player) {
        playersEditingRewards.remove(player.getUniqueId());
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        // The editor screens are known by their titles alone, which any renamed container can carry.
        if (!player.hasPermission("sqizlecrates.admin")) return;

        // Colors are stripped and whitespace trimmed so the comparisons below match titles built
        // with color codes.
        String title = ChatColor.stripColor(event.getView().getTitle()).trim();

        // Handle Crate Editor GUI clicks
        if (title.equals("Crate Editor")) {
            // Cancelled before the empty-slot check, so clicks on empty slots of the list still
            // cannot move items.
            event.setCancelled(true);

            if (event.getCurrentItem() == null || event.getCurrentItem().getType().isAir()) return;

            int slot = event.getRawSlot();
            // Raw slot 10 maps to the first crate in the crate manager's map order. For example,
            // raw slot 12 gives index 2, the third crate. Indexes outside the array are ignored.
            int index = slot - 10;
            Crate[] crates = plugin.getCrateManager().getCrates().values().toArray(new Crate[0]);

            if (index >= 0 && index < crates.length) {
                settingsGui.open(player, crates[index]);
            }
        }

        // Handle Crate Settings GUI clicks
        else if (title.startsWith("Crate Settings: ")) {
            event.setCancelled(true);

            if (event.getCurrentItem() == null || event.getCurrentItem().getType().isAir()) return;

            // A title "Crate Settings: Vote" yields "Vote". If no crate has that name, the lookup
            // returns null and the click does nothing more.
            String crateName = title.replace("Crate Settings: ", "").trim();
            Crate crate = plugin.getCrateManager().getCrate(crateName);

            if (crate == null) return;

            // Clicks on any other slot, including 10 and 16, are cancelled but change nothing.
            switch (event.getRawSlot()) {
                case 11: // toggle key requirement
                    boolean newKeyReq = !crate.isKeyRequired();
                    crate.setKeyRequired(newKeyReq);
                    // Saved before reopening so the refreshed screen and the stored crate agree.
                    plugin.getCrateConfig().saveCrate(crate);
                    settingsGui.open(player, crate);
                    player.sendMessage(ChatColor.GREEN + "Key requirement " + (newKeyReq ? "enabled" : "disabled") +
                            " for crate " + crateName);
                    break;

                case 12: // toggle permission requirement
                    if (crate.getPermission().isEmpty()) {
                        // A crate named "Vote" gets "sqizlecrates.crate.vote". A second click sets
                        // the permission back to the empty string, which the settings screen shows
                        // as none.
                        String defaultPerm = "sqizlecrates.crate." + crate.getName().toLowerCase();
                        crate.setPermission(defaultPerm);
                        player.sendMessage(ChatColor.GREEN + "Permission set to: " + defaultPerm);
                    } else {
                        crate.setPermission("");
                        player.sendMessage(ChatColor.GREEN + "Permission requirement removed.");
                    }
                    plugin.getCrateConfig().saveCrate(crate);
                    settingsGui.open(player, crate);
                    break;

                case 13: // set location
                    // Closing the inventory lets the player click a block. The crate name stays
                    // recorded until cleared.
                    setPlayerSettingLocation(player, crateName);
                    player.closeInventory();
                    break;

                case 14: // delete crate
                    File crateFile = new File(plugin.getDataFolder(), "crates/" + crateName + ".yml");
                    // Starts true, so a crate with no file on disk still reports success. The
                    // crate is removed from memory whether or not the file delete worked.
                    boolean deleted = true;
                    if (crateFile.exists()) {
                        deleted = crateFile.delete();
                    }
                    plugin.getCrateManager().removeCrate(crateName);
                    if (deleted) {
                        player.sendMessage(ChatColor.GREEN + "Crate " + crateName + " removed!");
                    } else {
                        player.sendMessage(ChatColor.RED + "Failed to remove crate file! Crate removed from memory only.");
                    }
                    player.closeInventory();
                    // Returns the player to the crate list, which no longer includes the removed
                    // crate.
                    editorGui.open(player);
                    break;

                case 15: // edit rewards
                    rewardGui.open(player, crate);
                    setPlayerEditingRewards(player, crate);
                    break;
            }
        }

        // Handle Reward Editor GUI clicks
        else if (title.contains("Crate Rewards")) {
            Crate crate = getPlayerEditingRewards(player);
            // Without a recorded crate the click is neither handled nor cancelled.
            if (crate == null) return;

            // Ignore clicks on the new reward button (emerald)
            if (event.getSlot() == 40 && event.getCurrentItem() != null &&
                    event.getCurrentItem().getType().name().equals("EMERALD")) {
                event.setCancelled(true);
                return;
            }

            // Handle shift + right-click removal
            if (event.isShiftClick() && event.isRightClick() && event.getRawSlot() < 45) {
                event.setCancelled(true);

                int clickedSlot = event.getSlot();
                Reward rewardToRemove = null;

                // If several rewards share the clicked slot, only the first one found is removed.
                for (Reward reward : crate.getRewards()) {
                    if (reward.getSlot() == clickedSlot) {
                        rewardToRemove = reward;
                        break;
                    }
                }

                if (rewardToRemove != null) {
                    // A new list is built, passed to setRewards and then saved, instead of
                    // removing from the list getRewards returned.
                    List<Reward> updatedRewards = new ArrayList<>(crate.getRewards());
                    updatedRewards.remove(rewardToRemove);
                    crate.setRewards(updatedRewards);

                    plugin.getCrateConfig().saveCrate(crate);
                    player.sendMessage(ChatColor.GREEN + "Removed reward from slot " + clickedSlot);

                    // Refresh the GUI
                    rewardGui.open(player, crate);
                }
                // Returns even when no reward matched, leaving the click cancelled.
                return;
            }

            // Adding a new reward from player inventory
            if (event.getRawSlot() >= 45 && event.getCurrentItem() != null &&
                    !event.getCurrentItem().getType().isAir()) {

                // Raw slots from 45 up are the player's own inventory. The reward keeps a clone,
                // so later changes to the player's stack do not touch it.
                ItemStack item = event.getCurrentItem().clone();
                int nextSlot = rewardGui.getNextSlot(crate);

                // The id is "reward_" plus the current time in milliseconds. The slot is the first
                // free entry of the editor's valid slots.
                Reward newReward = new Reward("reward_" + System.currentTimeMillis(), nextSlot);
                newReward.setGiveType("item");
                newReward.setGiveItem(item);

                // Display material matches the item's type
                newReward.setDisplayMaterial(item.getType().name());

                // Take over the item's name and lore without colors
                if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                    // Colors are stripped from the item's name and lore. An unnamed item gets its
                    // material name in yellow, for example "&eDIAMOND_SWORD".
                    newReward.setDisplayName(ChatColor.stripColor(item.getItemMeta().getDisplayName()));
                } else {
                    newReward.setDisplayName("&e" + item.getType().name());
                }

                if (item.hasItemMeta() && item.getItemMeta().hasLore()) {
                    List<String> lore = new ArrayList<>();
                    for (String line : item.getItemMeta().getLore()) {
                        lore.add(ChatColor.stripColor(line));
                    }
                    newReward.setDisplayLore(lore);
                } else {
                    newReward.setDisplayLore(new ArrayList<>());
                }

                crate.addReward(newReward);
                plugin.getCrateConfig().saveCrate(crate);
                player.sendMessage(ChatColor.GREEN + "Added new reward to crate " + crate.getName());

                // Refresh the GUI
                rewardGui.open(player, crate);
            }

            // Prevent moving items within the reward editor
            if (event.getRawSlot() < 45) {
                // Only top-inventory clicks are cancelled here. The add above leaves the player's
                // own click to proceed normally.
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        String title = ChatColor.stripColor(event.getView().getTitle()).trim();

        // Cancel drag events in the top inventory of the editor screens
        if (title.contains("Crate Rewards") || title.equals("Crate Editor") || title.startsWith("Crate Settings: ")) {
            // If any dragged-over raw slot is in the top inventory, the whole drag is cancelled.
            // Drags that stay within the player's inventory pass, and this check runs without the
            // permission test used for clicks.
            for (Integer slot : event.getRawSlots()) {
                if (slot < event.getView().getTopInventory().getSize()) { // If dragging over top inventory
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }
}
