package org.raldenor.sqizlecrates.listeners;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.crate.Crate;

/**
 * Lets players set a crate's location by right-clicking a block
 */
public class CratePlacementListener implements Listener {
    
    private final SqizleCrates plugin;

    public CratePlacementListener(SqizleCrates plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * HIGH runs after NORMAL handlers such as CrateInteractListener, and events already cancelled
     * still arrive here.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Ignore if not right-clicking on a block
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getClickedBlock() == null) {
            return;
        }

        // Check if player is setting a crate location
        String crateName = plugin.getGuiUtils().getPlayerSettingLocation(event.getPlayer());
        // Only players who are currently choosing a crate location are handled.
        if (crateName == null) {
            return;
        }
        
        // Make sure crates are loaded before checking
        plugin.getCrateManager().ensureCratesLoaded();
        
        // Check if this location is already used by another crate
        for (Crate existingCrate : plugin.getCrateManager().getCrates().values()) {
            // Setting mode stays on after this rejection, so the player can click a different
            // block.
            if (existingCrate.getLocation() != null && 
                existingCrate.getLocation().equals(event.getClickedBlock().getLocation())) {
                event.getPlayer().sendMessage(getPrefix() + ChatColor.RED + "This block is already set as a crate location!");
                return;
            }
        }

        // Cancel the interaction
        event.setCancelled(true);
        
        // Get the crate
        Crate crate = plugin.getCrateManager().getCrate(crateName);
        if (crate == null) {
            event.getPlayer().sendMessage(getPrefix() + ChatColor.RED + "Crate not found!");
            // Clears setting mode so the player is not stuck in it for a crate that no longer
            // exists.
            plugin.getGuiUtils().clearPlayerSettingLocation(event.getPlayer());
            return;
        }

        // Set the location and save
        crate.setLocation(event.getClickedBlock().getLocation());
        // Saved right away so the new location is kept on disk as well as in memory.
        plugin.getCrateConfig().saveCrate(crate);
        
        event.getPlayer().sendMessage(getPrefix() + ChatColor.GREEN + "Crate location set successfully.");
        plugin.getGuiUtils().clearPlayerSettingLocation(event.getPlayer());
    }
    
    /**
     * Get the formatted plugin prefix for messages
     */
    private String getPrefix() {
        // Gives the translated prefix plus a trailing space, or nothing when the prefix is
        // disabled.
        if (plugin.getConfigManager().getSettings().isChatPrefixEnabled()) {
            String prefix = plugin.getConfigManager().getSettings().getChatPrefix();
            return ChatColor.translateAlternateColorCodes('&', prefix) + " ";
        }
        return "";
    }
}
