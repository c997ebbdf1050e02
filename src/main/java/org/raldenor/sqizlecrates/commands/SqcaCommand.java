package org.raldenor.sqizlecrates.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.commands.subcommands.CrateCreateCommand;
import org.raldenor.sqizlecrates.commands.subcommands.EditorCommand;
import org.raldenor.sqizlecrates.commands.subcommands.GiveAllKeyCommand;
import org.raldenor.sqizlecrates.commands.subcommands.GiveKeyCommand;
import org.raldenor.sqizlecrates.commands.subcommands.ReloadCommand;

public class SqcaCommand implements CommandExecutor {

    private final SqizleCrates plugin;

    public SqcaCommand(SqizleCrates plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sender.sendMessage("Usage: /sqca <give|giveall|reload|crate|editor>");
            // Returning true stops Bukkit adding its own usage text.
            return true;
        }

        // Lowercasing makes matching case-insensitive, so "GIVE" runs give.
        String subcommand = args[0].toLowerCase();
        SubCommand cmd;

        // A fresh handler is built on every call, so no subcommand state survives between
        // invocations.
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

        // The full args array goes through, so each subcommand still sees its own name at args[0].
        // Its return value reaches Bukkit, where false prints the plugin.yml usage.
        return cmd.onCommand(sender, args);
    }
}
