/*
 * Routes /sqc to the three player subcommands. onCommand lowercases the first argument, builds a
 * new handler for crates, open or keys and returns that handler's result to Bukkit. onTabComplete
 * only ever fills in the first argument, from the same three names.
 */
package org.raldenor.sqizlecrates.commands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.commands.subcommands.CratesCommand;
import org.raldenor.sqizlecrates.commands.subcommands.KeysCommand;
import org.raldenor.sqizlecrates.commands.subcommands.OpenCrateCommand;

/**
 * The /sqc executor for players: crates, open and keys.
 */
public class SqcCommandManager implements CommandExecutor, TabCompleter {

    private final SqizleCrates plugin;

    public SqcCommandManager(SqizleCrates plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sender.sendMessage("Usage: /sqc <crates|open|keys>");
            return true;
        }

        String subcommand = args[0].toLowerCase();
        SubCommand cmd;

        switch (subcommand) {
            case "crates":
                cmd = new CratesCommand(plugin);
                break;
            case "open":
                cmd = new OpenCrateCommand(plugin);
                break;
            case "keys":
                cmd = new KeysCommand(plugin);
                break;
            // An unknown name, such as "give", gets a message and true, so Bukkit adds no usage
            // text of its own.
            default:
                sender.sendMessage("Unknown subcommand: " + subcommand);
                return true;
        }

        // The whole array goes on, so the handler finds its own name at args[0] and its arguments
        // from args[1].
        return cmd.onCommand(sender, args);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> options = new ArrayList<>();
        // Only what was typed is lowercased: "K" becomes "k" and matches keys, while an empty
        // first argument matches all three.
        if (args.length == 1) {
            for (String option : List.of("crates", "open", "keys")) {
                if (option.startsWith(args[0].toLowerCase())) {
                    options.add(option);
                }
            }
        }
        return options;
    }
}
