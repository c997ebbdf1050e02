// Stand-in server (stubs/): a player, driven from the console.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/**
 * The UUID follows from the name, as on an offline-mode server. An op has every permission;
 * others have the nodes given to them and those plugin.yml grants everyone. What the player is
 * sent is printed as "[name] text".
 */
final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uniqueId;
    private final StandInInventory inventory = new StandInInventory(36, "Inventory");
    private final Set<String> permissions = new HashSet<>();
    private boolean op;
    private boolean online;
    private boolean playedBefore;
    private StandInView openView;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    void setPlayedBefore() {
        this.playedBefore = true;
    }

    void setOp() {
        this.op = true;
    }

    void addPermission(String node) {
        permissions.add(node);
    }

    /**
     * The screen the player has open, or null.
     */
    StandInView getOpenView() {
        return openView;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public boolean hasPermission(String node) {
        return op || permissions.contains(node) || server.isDefaultPermission(node);
    }

    @Override
    public void sendMessage(String message) {
        server.out().println("[" + name + "] " + ChatColor.stripColor(message));
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.out().println("[" + name + "] sound " + sound.name());
    }

    @Override
    public Location getLocation() {
        return new Location(server.getWorld("world"), 0, 64, 0);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * With no screen open, the player's own crafting view.
     */
    @Override
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new StandInView(this, new StandInInventory(5, "Crafting"));
    }

    /**
     * Closes the open screen first, with its InventoryCloseEvent, as a server does.
     */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        openView = new StandInView(this, (StandInInventory) inventory);
        return openView;
    }

    @Override
    public void closeInventory() {
        StandInView view = openView;
        if (view != null) {
            server.getPluginManager().callEvent(new InventoryCloseEvent(view));
            if (openView == view) openView = null;
        }
    }
}
