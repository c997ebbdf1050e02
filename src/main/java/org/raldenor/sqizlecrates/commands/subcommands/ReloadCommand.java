/*
 * Reloads the configuration and crates for senders with sqizlecrates.admin. No Player check is
 * made, so the console can run it as well.
 */
package org.raldenor.sqizlecrates.commands.subcommands;

import org.bukkit.command.CommandSender;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.commands.SubCommand;
import org.raldenor.sqizlecrates.utils.ColorUtils;

public class ReloadCommand implements SubCommand {
    private final SqizleCrates plugin;

    public ReloadCommand(SqizleCrates plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("sqizlecrates.admin")) {
            sender.sendMessage(ColorUtils.formatColoredMessage("&cNo permission!"));
            return true;
        }

        // The main config is reloaded first because crate loading reads the global settings, such
        // as the default GUI rows. saveCrates then runs on the crates that were just loaded.
        plugin.getConfigManager().reloadConfig();
        plugin.getCrateManager().loadCrates();
        plugin.getCrateManager().saveCrates();

        sender.sendMessage(ColorUtils.formatColoredMessage("&aConfiguration reloaded!"));
        return true;
    }
}
