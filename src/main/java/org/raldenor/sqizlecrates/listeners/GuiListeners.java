package org.raldenor.sqizlecrates.listeners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.crate.Crate;
import org.raldenor.sqizlecrates.crate.Reward;
import org.raldenor.sqizlecrates.gui.CrateSettingsGui;
import org.raldenor.sqizlecrates.utils.ColorUtils;
import org.raldenor.sqizlecrates.utils.ItemBuilder;
import org.raldenor.sqizlecrates.utils.SoundUtils;

/**
 * Listener for all GUI interactions in the SqizleCrates plugin.
 * Handles click events, inventory closing, and other GUI-related events.
 */
public class GuiListeners implements Listener {
    
    private final SqizleCrates plugin;
    private final Map<UUID, Boolean> movingToConfirmation = new HashMap<>();
    private final Map<UUID, Boolean> rewardClaimed = new HashMap<>(); // Track if a player claimed a reward
    private final CrateSettingsGui settingsGui;
    
    public GuiListeners(SqizleCrates plugin) {
        this.plugin = plugin;
        this.settingsGui = new CrateSettingsGui(plugin);
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }
    
    /**
     * Handle inventory click events in the GUIs
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }
        
        Player player = (Player) event.getWhoClicked();
        
        // Check if it's the crate list GUI
        if (event.getView().getTitle().equals(ChatColor.translateAlternateColorCodes('&', "&8Available Crates"))) {
            event.setCancelled(true);
            
            if (plugin.getDebugManager().isDebugEnabled()) {
                plugin.getDebugManager().log("Crate List GUI click in slot " + event.getSlot());
            }
            
            String crateName = plugin.getCrateListGui().getCrateNameFromSlot(player.getUniqueId(), event.getRawSlot());
            
            if (crateName != null) {
                Crate crate = plugin.getCrateManager().getCrate(crateName);
                
                if (crate != null) {
                    // Check if the player has permission to use the crate
                    if (!crate.getPermission().isEmpty() && !player.hasPermission(crate.getPermission())) {
                        player.sendMessage(ColorUtils.formatColoredMessage("&cYou don't have permission to use this crate!"));
                        SoundUtils.playSound(player, plugin.getConfigManager().getSettings().getErrorSound());
                        return;
                    }
                    
                    // Check if crate has any rewards
                    if (crate.getRewards().isEmpty()) {
                        player.sendMessage(ColorUtils.formatColoredMessage("&cThis crate has no rewards!"));
                        SoundUtils.playSound(player, plugin.getConfigManager().getSettings().getErrorSound());
                        return;
                    }
                    
                    // Check if the player has a key for the crate
                    if (crate.isKeyRequired()) {
                        // Determine the key name to check for
                        String effectiveKeyName = crate.getKey();
                        if (effectiveKeyName == null || effectiveKeyName.isEmpty()) {
                            effectiveKeyName = crate.getName() + " Key";
                        }
                        
                        if (plugin.getDebugManager().isDebugEnabled()) {
                            plugin.getDebugManager().log("Looking for key: " + effectiveKeyName);
                        }
                        
                        // Different behavior based on physical/virtual keys
                        if (plugin.getConfigManager().getSettings().isPhysicalItems()) {
                            // For physical keys, check player inventory
                            boolean hasKey = false;
                            ItemStack keyItem = null;
                            
                            for (ItemStack item : player.getInventory().getContents()) {
                                if (item != null && item.hasItemMeta()) {
                                    ItemMeta meta = item.getItemMeta();
                                    if (meta.hasDisplayName()) {
                                        // Create the formatted key name to compare
                                        String keyName = plugin.getConfigManager().getSettings().getKeyName()
                                                .replace("%key_name%", effectiveKeyName);
                                        keyName = ChatColor.translateAlternateColorCodes('&', keyName);
                                        
                                        if (meta.getDisplayName().equals(keyName)) {
                                            hasKey = true;
                                            keyItem = item;
                                            break;
                                        }
                                    }
                                }
                            }
                            
                            if (!hasKey) {
                                player.sendMessage(ColorUtils.formatColoredMessage("&cYou need a " + effectiveKeyName + " to open this crate!"));
                                SoundUtils.playSound(player, plugin.getConfigManager().getSettings().getErrorSound());
                                return;
                            }
                            
                            // Remove the key from the player's inventory
                            if (keyItem.getAmount() > 1) {
                                keyItem.setAmount(keyItem.getAmount() - 1);
                            } else {
                                player.getInventory().removeItem(keyItem);
                            }
                        } else {
                            // For virtual keys, check KeyStorage
                            int keyCount = plugin.getKeyStorage().getKeyCount(player.getUniqueId(), effectiveKeyName);
                            
                            if (keyCount <= 0) {
                                player.sendMessage(ColorUtils.formatColoredMessage("&cYou need a " + effectiveKeyName + " to open this crate!"));
                                SoundUtils.playSound(player, plugin.getConfigManager().getSettings().getErrorSound());
                                return;
                            }
                            
                            // Remove one key from the player's storage
                            plugin.getKeyStorage().setKeyCount(player.getUniqueId(), effectiveKeyName, keyCount - 1);
                        }
                    }
                    
                    // Play open sound and open the crate GUI
                    SoundUtils.playSound(player, crate.getOpenSound());
                    plugin.getCrateGui().open(player, crate);
                }
            }
            
            return;
        }
        
        // Check if it's a crate preview GUI
        if (event.getView().getTitle().startsWith(ChatColor.translateAlternateColorCodes('&', "&8Preview:"))) {
            event.setCancelled(true);
            
            if (plugin.getDebugManager().isDebugEnabled()) {
                plugin.getDebugManager().log("Preview GUI click in slot " + event.getSlot());
            }
            
            // No actions for preview GUI
            
            return;
        }
        
        // Check if it's a crate settings GUI
        if (event.getView().getTitle().startsWith(ChatColor.translateAlternateColorCodes('&', "Crate Settings: "))) {
            event.setCancelled(true);
            
            if (plugin.getDebugManager().isDebugEnabled()) {
                plugin.getDebugManager().log("Crate Settings GUI click in slot " + event.getSlot());
            }
            
            // Extract crate name from the inventory title
            String title = event.getView().getTitle();
            String crateName = title.substring(title.indexOf(": ") + 2);
            
            Crate crate = plugin.getCrateManager().getCrate(crateName);
            if (crate != null && player.hasPermission("sqizlecrates.admin")) {
                // Check if the roll mode toggle was clicked (slot 16)
                if (event.getRawSlot() == 16) {
                    // Toggle roll mode
                    boolean newMode = !crate.isRollMode();
                    if (plugin.getDebugManager().isDebugEnabled()) {
                        plugin.getDebugManager().log("Toggling roll mode for crate " + crate.getName() + 
                                                    " from " + crate.isRollMode() + " to " + newMode);
                    }
                    crate.setRollMode(newMode);
                    
                    // Save the crate configurations
                    plugin.getCrateManager().saveCrates();
                    
                    // Reopen the settings GUI to update the display
                    if (plugin.getDebugManager().isDebugEnabled()) {
                        plugin.getDebugManager().log("Saved crate configuration after toggling roll mode");
                        plugin.getDebugManager().debugRollMode(crate);
                    }
                    settingsGui.open(player, crate);
                }
            }
            
            return;
        }
        
        // Check if it's the confirmation GUI
        if (event.getView().getTitle().equals(ChatColor.translateAlternateColorCodes('&', "&8Confirm Reward Selection"))) {
            event.setCancelled(true);
            
            if (plugin.getDebugManager().isDebugEnabled()) {
                plugin.getDebugManager().log("Confirmation GUI click in slot " + event.getSlot());
            }
            
            // Check if confirm button was clicked
            if (event.getRawSlot() == 11) {
                Reward reward = plugin.getConfirmationGui().getPendingReward(player.getUniqueId());
                if (reward != null) {
                    // Mark that a reward was claimed so we don't return the key when closing
                    rewardClaimed.put(player.getUniqueId(), true);
                    
                    // Clear the open crate when player selects a reward
                    plugin.getCrateGui().clearOpenCrate(player.getUniqueId());
                    
                    // Give the reward
                    giveReward(player, reward);
                    SoundUtils.playSound(player, plugin.getConfigManager().getSettings().getClaimSound());
                    
                    // Clear the pending reward
                    plugin.getConfirmationGui().clearPendingReward(player.getUniqueId());
                    
                    // Close inventory
                    player.closeInventory();
                }
            } else if (event.getRawSlot() == 15) {
                // Cancel button - reroll or go back to the crate GUI
                String crateName = plugin.getConfirmationGui().getOriginalCrateName(player.getUniqueId());
                Crate crate = getCrateByName(crateName);
                
                // Clear the pending reward
                plugin.getConfirmationGui().clearPendingReward(player.getUniqueId());
                
                if (crate != null) {
                    // Check if crate is in roll mode
                    if (crate.isRollMode()) {
                        // Check if the player has reroll chances left in this opening
                        int rerollChances = plugin.getCrateGui().getRerollChances(player.getUniqueId());
                        if (rerollChances > 0) {
                            // Decrement the player's reroll chances
                            plugin.getCrateGui().setRerollChances(player.getUniqueId(), rerollChances - 1);
                            
                            // Log the reroll
                            if (plugin.getDebugManager().isDebugEnabled()) {
                                plugin.getDebugManager().log("Player " + player.getName() + " used a reroll chance. Remaining: " + (rerollChances - 1));
                            }
                            
                            // Set that we're going to the confirmation GUI so we don't return the key
                            movingToConfirmation.put(player.getUniqueId(), true);
                            
                            // Start the roll animation for another try
                            plugin.getRollAnimation().startAnimation(player, crate);
                        } else {
                            // No reroll chances left
                            player.sendMessage(ColorUtils.formatColoredMessage("&cYou don't have any reroll chances left!"));
                            plugin.getCrateGui().clearOpenCrate(player.getUniqueId());
                            player.closeInventory();
                        }
                    } else {
                        // If not roll mode, just return to crate GUI
                        Bukkit.getScheduler().runTask(plugin, () -> plugin.getCrateGui().open(player, crate));
                    }
                } else {
                    // If the confirmation is canceled, close the inventory
                    player.sendMessage(ColorUtils.formatColoredMessage("&cYou cancelled your reward selection."));
                    player.closeInventory();
                }
            }
            
            return;
        }
        
        // Check if it's a crate GUI
        Crate openCrate = plugin.getCrateGui().getOpenCrate(player.getUniqueId());
        
        // Fallback check: If openCrate is null but it's a crate GUI title, try to determine which crate it is
        if (openCrate == null && event.getView().getTitle().contains("Crate Rewards")) {
            // Try to find a crate with a matching title
            for (Crate crate : plugin.getCrateManager().getCrates().values()) {
                String crateTitle = ChatColor.translateAlternateColorCodes('&', crate.getGuiTitle());
                if (event.getView().getTitle().equals(crateTitle)) {
                    openCrate = crate;
                    break;
                }
            }
        }
        
        if (openCrate != null) {
            event.setCancelled(true);
            
            if (plugin.getDebugManager().isDebugEnabled()) {
                plugin.getDebugManager().log("Crate GUI click in slot " + event.getSlot() + " for crate " + openCrate.getName());
            }
            
            // Roll mode or selection mode
            if (openCrate.isRollMode()) {
                // If in roll mode, start the roll animation when clicking any slot
                if (!openCrate.getRewards().isEmpty()) {
                    if (plugin.getDebugManager().isDebugEnabled()) {
                        plugin.getDebugManager().log("Player " + player.getName() + " using roll mode, starting animation for crate: " + openCrate.getName());
                        plugin.getDebugManager().debugRollMode(openCrate);
                    }
                    // Set that we're moving to confirmation to prevent key return on close
                    movingToConfirmation.put(player.getUniqueId(), true);
                    plugin.getRollAnimation().startAnimation(player, openCrate);
                } else {
                    if (plugin.getDebugManager().isDebugEnabled()) {
                        plugin.getDebugManager().log("Crate has no rewards, cannot start roll animation");
                    }
                }
            } else {
                if (plugin.getDebugManager().isDebugEnabled()) {
                    plugin.getDebugManager().log("Crate is not in roll mode, using selection mode instead");
                }
                
                // For normal mode, check if a reward was clicked
                for (Reward reward : openCrate.getRewards()) {
                    if (reward.getSlot() == event.getRawSlot()) {
                        if (plugin.getDebugManager().isDebugEnabled()) {
                            plugin.getDebugManager().log("Player " + player.getName() + " clicked reward in slot " + event.getSlot() + 
                                                        " with display name: " + reward.getDisplayName());
                        }
                        
                        // Set that we're moving to confirmation to prevent key return on close
                        movingToConfirmation.put(player.getUniqueId(), true);
                        
                        // Open confirmation GUI instead of giving the reward immediately
                        plugin.getConfirmationGui().openConfirmationGui(player, reward, openCrate.getName());
                        return;
                    }
                }
            }
        }
    }
    
    /**
     * Handle inventory close events
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) {
            return;
        }
        
        Player player = (Player) event.getPlayer();
        
        // Clean up all data when the crate list GUI is closed
        if (event.getView().getTitle().equals(ChatColor.translateAlternateColorCodes('&', "&8Available Crates"))) {
            plugin.getCrateListGui().clearPlayerData(player.getUniqueId());
            return;
        }
        
        // Clean up preview data
        if (event.getView().getTitle().startsWith(ChatColor.translateAlternateColorCodes('&', "&8Preview:"))) {
            plugin.getCratePreviewGui().clearOpenPreview(player.getUniqueId());
            return;
        }
        
        // Handle confirmation GUI close - don't return the key automatically
        if (event.getView().getTitle().equals(ChatColor.translateAlternateColorCodes('&', "&8Confirm Reward Selection"))) {
            rewardClaimed.remove(player.getUniqueId());
            Reward reward = plugin.getConfirmationGui().getPendingReward(player.getUniqueId());
            
            if (reward != null) {
                // Get the original crate name
                String crateName = plugin.getConfirmationGui().getOriginalCrateName(player.getUniqueId());
                Crate crate = getCrateByName(crateName);
                
                // Clear the pending reward
                plugin.getConfirmationGui().clearPendingReward(player.getUniqueId());
                
                if (crate != null) {
                    // Reopen the crate GUI on the next tick
                    Bukkit.getScheduler().runTask(plugin, () -> plugin.getCrateGui().open(player, crate));
                } else {
                    player.sendMessage(ColorUtils.formatColoredMessage("&cYou closed the confirmation menu without selecting."));
                }
            }
            
            return;
        }
        
        // Check if player is exiting the roll animation
        if (plugin.getRollAnimation().hasActiveAnimation(player.getUniqueId())) {
            // Clean up the animation data
            plugin.getRollAnimation().cancelAnimation(player.getUniqueId());
            
            // Check if the player is moving to confirmation GUI
            Boolean isMovingToConfirmation = movingToConfirmation.get(player.getUniqueId());
            if (isMovingToConfirmation != null && isMovingToConfirmation) {
                if (plugin.getDebugManager().isDebugEnabled()) {
                    plugin.getDebugManager().log("Player " + player.getName() + " is moving to confirmation GUI, not returning key");
                }
            } else {
                // If player exits roll animation but doesn't get a reward,
                // we should return their key
                rewardClaimed.put(player.getUniqueId(), false);
                
                // Always ensure the movingToConfirmation flag is cleared here to ensure key is returned
                movingToConfirmation.remove(player.getUniqueId());
                
                if (plugin.getDebugManager().isDebugEnabled()) {
                    plugin.getDebugManager().log("Player " + player.getName() + " exited roll animation, marked for key return");
                    plugin.getDebugManager().log("Cleared movingToConfirmation flag to ensure key return");
                }
            }
        }
        
        // If the player was viewing a crate GUI and didn't get a reward, return their key
        Crate openCrate = plugin.getCrateGui().getOpenCrate(player.getUniqueId());
        if (openCrate != null) {
            // Check if the player is moving to the confirmation GUI or has claimed a reward
            Boolean isMovingToConfirmation = movingToConfirmation.remove(player.getUniqueId()); // Remove to clean up
            Boolean hasClaimedReward = rewardClaimed.remove(player.getUniqueId()); // Remove to clean up
            
            // If the player isn't moving to confirmation and hasn't claimed a reward, return the key
            if ((isMovingToConfirmation == null || !isMovingToConfirmation) && 
                (hasClaimedReward == null || !hasClaimedReward)) {
                
                if (openCrate.isKeyRequired()) {
                    // Determine the key name to check for
                    String effectiveKeyName = openCrate.getKey();
                    if (effectiveKeyName == null || effectiveKeyName.isEmpty()) {
                        effectiveKeyName = openCrate.getName() + " Key";
                    }
                    
                    if (plugin.getDebugManager().isDebugEnabled()) {
                        plugin.getDebugManager().log("Player closed crate without selecting reward. Returning key: " + effectiveKeyName);
                        plugin.getDebugManager().log("isMovingToConfirmation: " + isMovingToConfirmation + ", hasClaimedReward: " + hasClaimedReward);
                    }
                    
                    // Different behavior based on physical/virtual keys
                    if (plugin.getConfigManager().getSettings().isPhysicalItems()) {
                        // For physical keys, give the key item to the player
                        String finalEffectiveKeyName = effectiveKeyName;
                        List<String> processedLore = plugin.getConfigManager().getSettings().getKeyLore().stream()
                                .map(line -> ChatColor.translateAlternateColorCodes('&',
                                        line.replace("%crate_name%", openCrate.getDisplayName())
                                            .replace("%key_name%", finalEffectiveKeyName)))
                                .collect(Collectors.toList());
                        
                        // Format the key name with color codes and placeholder replacement
                        String keyNameTemplate = plugin.getConfigManager().getSettings().getKeyName();
                        String formattedKeyName = ChatColor.translateAlternateColorCodes('&',
                                keyNameTemplate.replace("%key_name%", effectiveKeyName));
                        
                        ItemBuilder key = new ItemBuilder(plugin.getConfigManager().getSettings().getKeyMaterial())
                                .setName(formattedKeyName)
                                .setLore(processedLore);
                        
                        player.getInventory().addItem(key.build()).values().forEach(rest -> player.getLocation().getWorld().dropItemNaturally(player.getLocation(), rest));
                    } else {
                        // For virtual keys, increment the player's key count
                        int currentKeys = plugin.getKeyStorage().getKeyCount(player.getUniqueId(), effectiveKeyName);
                        plugin.getKeyStorage().setKeyCount(player.getUniqueId(), effectiveKeyName, currentKeys + 1);
                    }
                    player.sendMessage(ColorUtils.formatColoredMessage("&aYou closed the crate without selecting a reward. Your key has been returned."));
                }
            }
            
            // Kept only while a confirmation for this crate is opening; a reel closed mid-spin ends the opening
            if (plugin.getConfirmationGui().getPendingReward(player.getUniqueId()) == null) {
                plugin.getCrateGui().clearOpenCrate(player.getUniqueId());
            }
        }
    }
    
    /**
     * Give a reward to a player
     */
    private void giveReward(Player player, Reward reward) {
        if (reward.getGiveType().equalsIgnoreCase("item")) {
            ItemStack item = reward.getGiveItem();
            if (item != null) {
                // Create a clone of the item
                ItemStack clonedItem = item.clone();
                
                // Apply display name and lore from the reward if present
                ItemMeta meta = clonedItem.getItemMeta();
                if (meta != null) {
                    // Set display name if present
                    if (reward.getDisplayName() != null && !reward.getDisplayName().isEmpty()) {
                        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', reward.getDisplayName()));
                    }
                    
                    // Set lore if present
                    if (reward.getDisplayLore() != null && !reward.getDisplayLore().isEmpty()) {
                        List<String> lore = new ArrayList<>();
                        for (String line : reward.getDisplayLore()) {
                            lore.add(ChatColor.translateAlternateColorCodes('&', line));
                        }
                        meta.setLore(lore);
                    }
                    
                    // Apply meta back to the item
                    clonedItem.setItemMeta(meta);
                }
                
                player.getInventory().addItem(clonedItem).values().forEach(rest -> player.getLocation().getWorld().dropItemNaturally(player.getLocation(), rest));
            }
        } else if (reward.getGiveType().equalsIgnoreCase("command")) {
            String command = reward.getGiveCommand();
            if (command != null && !command.isEmpty()) {
                // Replace %player% with the player's name
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("%player%", player.getName()));
            }
        }
        
        // Send a message to the player
        player.sendMessage(ColorUtils.formatColoredMessage("&aYou received a reward: " + ColorUtils.color(reward.getDisplayName())));
    }
    
    /**
     * Get a crate by its name
     */
    private Crate getCrateByName(String name) {
        if (name == null) return null;
        
        return plugin.getCrateManager().getCrate(name);
    }
    
    /**
     * Allow other classes to mark a player as moving to confirmation
     */
    public void markPlayerMovingToConfirmation(UUID playerUuid) {
        movingToConfirmation.put(playerUuid, true);
    }
}
