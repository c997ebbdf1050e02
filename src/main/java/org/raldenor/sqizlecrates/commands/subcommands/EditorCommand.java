/*
 * Opens the crate editor GUI, reached through the GUI utilities, for an admin who is a player. The
 * permission is checked before the player check, so a console with the admin permission gets the
 * players-only message.
 */
package org.raldenor.sqizlecrates.commands.subcommands;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.commands.SubCommand;
import org.raldenor.sqizlecrates.utils.ColorUtils;

public class EditorCommand implements SubCommand {
    private final SqizleCrates plugin;

    public EditorCommand(SqizleCrates plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("sqizlecrates.admin")) {
            sender.sendMessage(ColorUtils.formatColoredMessage("&cNo permission!"));
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(ColorUtils.formatColoredMessage("&cThis command can only be used by players!"));
            return true;
        }

        plugin.getGuiUtils().getCrateEditorGui().open(player);
        return true;
    }
}
