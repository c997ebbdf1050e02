/*
 * Opens the crate list GUI for a player holding the crates permission. Console senders and players
 * without the permission get a message instead, and every path returns true.
 */
package org.raldenor.sqizlecrates.commands.subcommands;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.commands.SubCommand;
import org.raldenor.sqizlecrates.utils.ColorUtils;

public class CratesCommand implements SubCommand {
    private final SqizleCrates plugin;

    public CratesCommand(SqizleCrates plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The pattern binds player only for senders that are players; the console stops here.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ColorUtils.formatColoredMessage("&cThis command can only be used by players!"));
            return true;
        }

        if (!player.hasPermission("sqizlecrates.crates")) {
            player.sendMessage(ColorUtils.formatColoredMessage("&cYou don't have permission to use this command!"));
            return true;
        }

        plugin.getCrateListGui().open(player);
        return true;
    }
}
