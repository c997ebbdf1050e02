/*
 * Opens the crate list GUI for a player with the sqizlecrates.opencrate permission. Console
 * senders are turned away before the permission check, because only a Player has a GUI to open.
 * Both refusals send a coloured message and still return true.
 */
package org.raldenor.sqizlecrates.commands.subcommands;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.commands.SubCommand;
import org.raldenor.sqizlecrates.utils.ColorUtils;

public class OpenCrateCommand implements SubCommand {
    private final SqizleCrates plugin;

    public OpenCrateCommand(SqizleCrates plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ColorUtils.formatColoredMessage("&cThis command can only be used by players!"));
            return true;
        }

        if (!player.hasPermission("sqizlecrates.opencrate")) {
            player.sendMessage(ColorUtils.formatColoredMessage("&cYou don't have permission to use this command!"));
            return true;
        }

        plugin.getCrateListGui().open(player);
        return true;
    }
}
