/*
 * Creates a crate from an admin command. It checks permission and arguments, and refuses a name
 * the crate manager already returns. It then fills defaults derived from the name and the global
 * row setting, registers the crate and saves it. Every path returns true.
 */
package org.raldenor.sqizlecrates.commands.subcommands;

import org.bukkit.command.CommandSender;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.commands.SubCommand;
import org.raldenor.sqizlecrates.crate.Crate;
import org.raldenor.sqizlecrates.utils.ColorUtils;

public class CrateCreateCommand implements SubCommand {
    private final SqizleCrates plugin;

    public CrateCreateCommand(SqizleCrates plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("sqizlecrates.admin")) {
            sender.sendMessage(ColorUtils.formatColoredMessage("&cNo permission!"));
            return true;
        }

        // Expects args like [crate, create, Vote]; extra arguments after the name are ignored.
        if (args.length < 3 || !args[1].equalsIgnoreCase("create")) {
            sender.sendMessage(ColorUtils.formatColoredMessage("&cUsage: /sqca crate create <crate_name>"));
            return true;
        }

        String crateName = args[2];
        if (plugin.getCrateManager().getCrate(crateName) != null) {
            sender.sendMessage(ColorUtils.formatColoredMessage("&cCrate " + crateName + " already exists!"));
            return true;
        }

        // Defaults for name Vote: display name "&eVote Crate", GUI title "&eVote Crate Rewards",
        // key "Vote Key".
        Crate crate = new Crate(crateName);
        crate.setDisplayName("&e" + crateName + " Crate");
        crate.setGuiTitle("&e" + crateName + " Crate Rewards");
        crate.setKey(crateName + " Key");
        crate.setGuiRows(plugin.getConfigManager().getSettings().getGuiRows());
        plugin.getCrateManager().addCrate(crate);
        plugin.getCrateConfig().saveCrate(crate);

        sender.sendMessage(ColorUtils.formatColoredMessage("&aCreated crate " + crateName + " with key " + crate.getKey()));
        return true;
    }
}
