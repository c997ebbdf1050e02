/*
 * Handles player clicks on blocks registered as crate locations. A matching click is cancelled,
 * then the crate permission is checked. A left click opens the reward preview. Otherwise the crate
 * must have rewards, and if a key is required, one key is found and consumed before the open sound
 * plays and the crate GUI opens. Keys are identified the same way as in the placeholder counter.
 * In physical mode that is an inventory item whose display name equals the formatted key name, and
 * in virtual mode it is the stored balance.
 */
package org.raldenor.sqizlecrates.listeners;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.crate.Crate;
import org.raldenor.sqizlecrates.utils.ColorUtils;
import org.raldenor.sqizlecrates.utils.SoundUtils;

public class CrateInteractListener implements Listener {
    private final SqizleCrates plugin;

    public CrateInteractListener(SqizleCrates plugin) {
        this.plugin = plugin;
        // The listener registers itself, so each constructed instance adds another handler and the
        // constructor should run once.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Clicks without a block, such as in the air, can never hit a crate.
        if (event.getClickedBlock() == null) return;
        
        Player player = event.getPlayer();
        Action action = event.getAction();
        
        plugin.getCrateManager().ensureCratesLoaded();
        for (Crate crate : plugin.getCrateManager().getCrates().values()) {
            // Location equality compares world and coordinates. A stored crate location matches a
            // clicked block's location exactly.
            if (crate.getLocation() != null && 
                crate.getLocation().equals(event.getClickedBlock().getLocation())) {
                
                // Cancelling comes before every check, so the block's own behaviour is suppressed
                // even when the player is refused below.
                event.setCancelled(true);
                
                // An empty permission string leaves the crate open to everyone. getPermission is
                // expected to be non-null.
                if (!crate.getPermission().isEmpty() && !player.hasPermission(crate.getPermission())) {
                    player.sendMessage(ColorUtils.formatColoredMessage("&cYou don't have permission to use this crate!"));
                    SoundUtils.playSound(player, plugin.getConfigManager().getSettings().getErrorSound());
                    return;
                }

                // Previewing never touches keys, so any permitted player can view rewards by left
                // clicking.
                if (action == Action.LEFT_CLICK_BLOCK) {
                    plugin.getCratePreviewGui().open(player, crate);
                    return;
                }

                // This is checked before the key step, so an empty crate does not consume a key.
                if (crate.getRewards().isEmpty()) {
                    player.sendMessage(ColorUtils.formatColoredMessage("&cThis crate has no rewards!"));
                    SoundUtils.playSound(player, plugin.getConfigManager().getSettings().getErrorSound());
                    return;
                }

                // Key requirement check
                if (crate.isKeyRequired()) {
                    String effectiveKeyName = crate.getKey(); // Use the crate's custom key name
                    if (effectiveKeyName == null || effectiveKeyName.isEmpty()) {
                        // A crate "Vote" without a custom key resolves to "Vote Key".
                        effectiveKeyName = crate.getName() + " Key"; // fallback
                    }
                    
                    if (plugin.getDebugManager().isDebugEnabled()) {
                        plugin.getDebugManager().log("Looking for key: " + effectiveKeyName);
                    }
                    
                    if (plugin.getConfigManager().getSettings().isPhysicalItems()) {
                        // Check physical item in inventory
                        boolean hasKey = false;
                        ItemStack keyItem = null;
                        
                        // Look for the key in player's inventory
                        for (ItemStack item : player.getInventory().getContents()) {
                            if (item != null && item.hasItemMeta()) {
                                ItemMeta meta = item.getItemMeta();
                                if (meta.hasDisplayName()) {
                                    // Format key name according to config setting
                                    String keyName = plugin.getConfigManager().getSettings().getKeyName();
                                    keyName = keyName.replace("%key_name%", effectiveKeyName);
                                    keyName = ChatColor.translateAlternateColorCodes('&', keyName);
                                    
                                    // This needs an exact match including colour codes. The first
                                    // matching stack found is the one consumed.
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
                        
                        // Remove the key from inventory (consume it)
                        if (keyItem.getAmount() > 1) {
                            keyItem.setAmount(keyItem.getAmount() - 1);
                        } else {
                            player.getInventory().removeItem(keyItem);
                        }
                    } else {
                        // Check virtual key balance
                        int keyCount = plugin.getKeyStorage().getKeyCount(player.getUniqueId(), effectiveKeyName);
                        // Zero or negative balances are refused.
                        if (keyCount <= 0) {
                            player.sendMessage(ColorUtils.formatColoredMessage("&cYou need a " + effectiveKeyName + " to open this crate!"));
                            SoundUtils.playSound(player, plugin.getConfigManager().getSettings().getErrorSound());
                            return;
                        }
                        
                        // Consume one key
                        plugin.getKeyStorage().setKeyCount(player.getUniqueId(), effectiveKeyName, keyCount - 1);
                    }
                }

                // The open sound plays only once permission, rewards and key checks have all
                // passed.
                SoundUtils.playSound(player, crate.getOpenSound());
                
                // Proceed to open the GUI
                plugin.getCrateGui().open(player, crate);
                // Returning here stops the scan, so at most one crate is handled per click.
                return;
            }
        }
    }
}
