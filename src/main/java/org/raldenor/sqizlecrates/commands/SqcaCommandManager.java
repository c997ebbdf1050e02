/*
 * Routes the /sqca command and its tab completion to five subcommands. onCommand lowercases the
 * first argument, builds a fresh handler for it on every call and passes it the whole argument
 * array, so each handler still sees its own name at index 0. onTabComplete chooses suggestions
 * from the argument count and the first word, then keeps only those matching the word being typed.
 * The plugin reference is the only shared state; it goes to every handler and supplies crate
 * names.
 */
package org.raldenor.sqizlecrates.commands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.commands.subcommands.CrateCreateCommand;
import org.raldenor.sqizlecrates.commands.subcommands.EditorCommand;
import org.raldenor.sqizlecrates.commands.subcommands.GiveAllKeyCommand;
import org.raldenor.sqizlecrates.commands.subcommands.GiveKeyCommand;
import org.raldenor.sqizlecrates.commands.subcommands.ReloadCommand;

public class SqcaCommandManager implements CommandExecutor, TabCompleter {

    private final SqizleCrates plugin;

    public SqcaCommandManager(SqizleCrates plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sender.sendMessage("Usage: /sqca <give|giveall|reload|crate|editor>");
            // Returning true here and for unknown names keeps Bukkit from also printing the
            // command's usage text.
            return true;
        }

        // Lowercasing lets "GIVE" or "Give" reach the same case.
        String subcommand = args[0].toLowerCase();
        SubCommand cmd;

        switch (subcommand) {
            case "give":
                cmd = new GiveKeyCommand(plugin);
                break;
            case "giveall":
                cmd = new GiveAllKeyCommand(plugin);
                break;
            case "reload":
                cmd = new ReloadCommand(plugin);
                break;
            case "crate":
                cmd = new CrateCreateCommand(plugin);
                break;
            case "editor":
                cmd = new EditorCommand(plugin);
                break;
            default:
                sender.sendMessage("Unknown subcommand: " + subcommand);
                return true;
        }

        // The handler's boolean is passed straight back; false makes Bukkit show the registered
        // usage text.
        return cmd.onCommand(sender, args);
    }

    /**
     * Completes the subcommand names, then what their usage lines name: "key" or "create", crate
     * names, online player names.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> options = new ArrayList<>();
        String subcommand = args[0].toLowerCase();
        if (args.length == 1) {
            options.addAll(List.of("give", "giveall", "reload", "crate", "editor"));
        } else if (args.length == 2 && (subcommand.equals("give") || subcommand.equals("giveall"))) {
            options.add("key");
        } else if (args.length == 2 && subcommand.equals("crate")) {
            options.add("create");
        } else if (args.length == 3 && (subcommand.equals("give") || subcommand.equals("giveall"))) {
            // The third argument of give or giveall offers every crate name held by the crate
            // manager.
            options.addAll(plugin.getCrateManager().getCrates().keySet());
        } else if (args.length == 4 && subcommand.equals("give")) {
            // Only give gets player names at the fourth position; giveall gets no suggestions
            // there.
            for (Player player : Bukkit.getOnlinePlayers()) {
                options.add(player.getName());
            }
        }
        // Matching is a case-insensitive prefix test: with "gi" as the first word, give and
        // giveall remain and the other three are dropped.
        String typed = args[args.length - 1].toLowerCase();
        options.removeIf(option -> !option.toLowerCase().startsWith(typed));
        return options;
    }
}
