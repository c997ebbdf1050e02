// Stand-in server (stubs/): the console lines that act for players, besides plug-in commands.
package standin;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import me.clip.placeholderapi.PlaceholderAPI;

/**
 * join/quit NAME, op NAME, perm NAME NODE, as NAME COMMAND..., item NAME MATERIAL [AMOUNT],
 * hit NAME left|right WORLD X Y Z [MATERIAL], click NAME RAWSLOT [shift] [right],
 * drag NAME RAWSLOT..., close NAME, view NAME, inv NAME, tab NAME|console PARTIAL...,
 * papi NAME TEXT..., loadworld NAME. Any other line is a console command.
 */
final class ConsoleLines {
    private final StandInServer server;
    private final PrintStream out;

    ConsoleLines(StandInServer server) {
        this.server = server;
        this.out = server.out();
    }

    void run(String line) {
        String[] words = line.trim().split(" +");
        String[] head = line.stripLeading().split(" +", 3);
        String rest = head.length > 2 ? head[2] : "";
        try {
            switch (words[0]) {
                case "join" -> server.join(words[1]);
                case "quit" -> server.quit(words[1]);
                // Unlike a server's op command, this only works for a player who has joined here,
                // and otherwise fails with "no player … has joined".
                case "op" -> known(words[1]).setOp();
                case "perm" -> known(words[1]).addPermission(words[2]);
                case "as" -> server.dispatchCommand(online(words[1]), rest);
                case "item" -> online(words[1]).getInventory().addItem(
                        new ItemStack(Material.valueOf(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1));
                case "hit" -> hit(words);
                case "click" -> click(words);
                case "drag" -> drag(words);
                case "close" -> online(words[1]).closeInventory();
                case "view" -> view(online(words[1]));
                case "inv" -> print(online(words[1]).getInventory());
                case "tab" -> tab(words[1].equals("console") ? server.getConsoleSender() : online(words[1]), rest);
                case "papi" -> out.println(PlaceholderAPI.setPlaceholders(online(words[1]), rest));
                case "loadworld" -> server.loadWorld(words[1]);
                default -> server.dispatchCommand(server.getConsoleSender(), line);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            out.println("Bad console line '" + line + "': " + e.getMessage());
        }
    }

    private StandInPlayer known(String name) {
        StandInPlayer player = server.getKnownPlayer(name);
        if (player == null) throw new IllegalArgumentException("no player " + name + " has joined");
        return player;
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = known(name);
        if (!player.isOnline()) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private void hit(String[] words) {
        StandInWorld world = server.world(words[3]);
        if (world == null) throw new IllegalArgumentException("no world " + words[3] + " is loaded");
        StandInWorld.StandInBlock block = world.getBlockAt(Integer.parseInt(words[4]), Integer.parseInt(words[5]), Integer.parseInt(words[6]));
        if (words.length > 7) block.setType(Material.valueOf(words[7]));
        Action action = words[2].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK;
        call(new PlayerInteractEvent(online(words[1]), action, block));
    }

    private void click(String[] words) {
        List<String> flags = Arrays.asList(words).subList(3, words.length);
        call(new InventoryClickEvent(openView(words[1]), Integer.parseInt(words[2]), flags.contains("shift"), flags.contains("right")));
    }

    private void drag(String[] words) {
        Set<Integer> rawSlots = new LinkedHashSet<>();
        for (int i = 2; i < words.length; i++) rawSlots.add(Integer.parseInt(words[i]));
        call(new InventoryDragEvent(openView(words[1]), rawSlots));
    }

    private StandInView openView(String name) {
        StandInView view = online(name).getOpenView();
        if (view == null) throw new IllegalArgumentException(name + " has no open view");
        return view;
    }

    /**
     * Events are only fired and a cancel reported; nothing here then acts on an uncancelled click
     * or drag, as a server would by moving the items.
     */
    private void call(Event event) {
        server.getPluginManager().callEvent(event);
        if (event instanceof Cancellable cancellable && cancellable.isCancelled()) out.println("(cancelled)");
    }

    private void view(StandInPlayer player) {
        StandInView view = player.getOpenView();
        if (view == null) {
            out.println(player.getName() + " has no open view");
            return;
        }
        out.println("view \"" + ChatColor.stripColor(view.getTitle()) + "\"");
        print(view.getTopInventory());
    }

    private void print(Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            StringBuilder text = new StringBuilder("  " + slot + " " + item.getType() + " x" + item.getAmount());
            ItemMeta meta = item.getItemMeta();
            if (meta.hasDisplayName()) text.append(" \"").append(ChatColor.stripColor(meta.getDisplayName())).append('"');
            if (meta.hasLore()) text.append(" ").append(ChatColor.stripColor(String.join(" | ", meta.getLore())));
            out.println(text);
        }
    }

    /**
     * With no space after the command name this prints null, where a server would offer the
     * matching command names.
     */
    private void tab(CommandSender sender, String partial) {
        String[] parts = partial.split(" ", -1);
        Command command = server.getPluginCommand(parts[0].toLowerCase());
        List<String> completions = command == null || parts.length < 2 ? null
                : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        out.println("completions: " + completions);
    }
}
