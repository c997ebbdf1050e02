/*
 * Gives one online player keys for a crate. It sanitizes the crate name, resolves the target and a
 * 1 to 1000 amount, then picks the crate's key name or a fallback. Depending on the physical-items
 * setting, it either adds key items built from the configured name, material and lore, or raises
 * the player's count in key storage. The debug flag is read once and governs both log calls.
 */
package org.raldenor.sqizlecrates.commands.subcommands;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.commands.SubCommand;
import org.raldenor.sqizlecrates.crate.Crate;
import org.raldenor.sqizlecrates.utils.ColorUtils;
import org.raldenor.sqizlecrates.utils.ItemBuilder;

public class GiveKeyCommand implements SubCommand {
    private final SqizleCrates plugin;

    public GiveKeyCommand(SqizleCrates plugin) {
        this.plugin = plugin;
    }

    /**
     * Removes every character that is not a letter, digit, whitespace, underscore or hyphen, then
     * trims. "vote!" becomes "vote", null becomes "", and a name made only of symbols ends up
     * empty and is refused.
     */
    private String sanitizeInput(String input) {
        if (input == null) return "";
        return input.replaceAll("[^a-zA-Z0-9\\s_\\-]", "").trim();
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("sqizlecrates.admin")) {
            sender.sendMessage(ColorUtils.formatColoredMessage("&cNo permission!"));
            return true;
        }

        boolean debug = plugin.getDebugManager().isDebugEnabled();

        // Expects args like [give, key, <crate>, <player>, <amount>]; args[1] is not read, and
        // args[2] is looked up as a crate name.
        if (args.length < 5) {
            sender.sendMessage(ColorUtils.formatColoredMessage("&cUsage: /sqca give key <key_name> <player> <amount>"));
            return true;
        }

        String crateName = sanitizeInput(args[2]);
        if (crateName.isEmpty()) {
            sender.sendMessage(ColorUtils.formatColoredMessage("&cInvalid key name!"));
            return true;
        }

        // Looked up by name among online players only, so an offline target is reported as not
        // found.
        Player target = Bukkit.getPlayer(args[3]);
        if (target == null) {
            sender.sendMessage(ColorUtils.formatColoredMessage("&cPlayer not found!"));
            return true;
        }

        int amount;
        try {
            // Zero or negative and above 1000 get separate messages; text or an out-of-range
            // number lands in the catch.
            amount = Integer.parseInt(args[4]);
            if (amount <= 0) {
                sender.sendMessage(ColorUtils.formatColoredMessage("&cAmount must be greater than 0!"));
                return true;
            }
            if (amount > 1000) {
                sender.sendMessage(ColorUtils.formatColoredMessage("&cAmount cannot exceed 1000!"));
                return true;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(ColorUtils.formatColoredMessage("&cInvalid amount! Must be a number."));
            return true;
        }

        Crate crate = plugin.getCrateManager().getCrate(crateName);
        if (crate == null) {
            sender.sendMessage(ColorUtils.formatColoredMessage("&cCrate '" + crateName + "' not found!"));
            return true;
        }

        // Same fallback as giveall: crate Vote without a key set uses "Vote Key", and that string
        // is both the storage key and the %key_name% value.
        String effectiveKeyName = crate.getKey();
        if (effectiveKeyName == null || effectiveKeyName.isEmpty()) {
            effectiveKeyName = crate.getName() + " Key";
        }

        if (debug) {
            plugin.getDebugManager().log("Using effective key name: " + effectiveKeyName);
        }

        if (plugin.getConfigManager().getSettings().isPhysicalItems()) {
            // Copied to an effectively final local because effectiveKeyName is reassigned above
            // and the lambda needs a fixed value.
            String finalEffectiveKeyName = effectiveKeyName;
            List<String> processedLore = plugin.getConfigManager().getSettings().getKeyLore().stream()
                .map(line -> ChatColor.translateAlternateColorCodes('&', 
                    line.replace("%crate_name%", crate.getDisplayName())
                        .replace("%key_name%", finalEffectiveKeyName)))
                .collect(Collectors.toList());
            String keyNameTemplate = plugin.getConfigManager().getSettings().getKeyName();
            String formattedKeyName = ChatColor.translateAlternateColorCodes('&',
                keyNameTemplate.replace("%key_name%", effectiveKeyName));
            ItemBuilder key = new ItemBuilder(plugin.getConfigManager().getSettings().getKeyMaterial())
                .setName(formattedKeyName)
                .setLore(processedLore);
            // Adds one item per key; what does not fit is dropped at the player's feet.
            for (int i = 0; i < amount; i++) {
                target.getInventory().addItem(key.build()).values().forEach(rest -> target.getLocation().getWorld().dropItemNaturally(target.getLocation(), rest));
            }
        } else {
            // Read and written on the server thread, as every other key change is, so no change
            // made in between is lost.
            int current = plugin.getKeyStorage().getKeyCount(target.getUniqueId(), effectiveKeyName);
            plugin.getKeyStorage().setKeyCount(target.getUniqueId(), effectiveKeyName, current + amount);
            // Only the virtual-key branch sends this progress line; both branches send the final
            // success message.
            sender.sendMessage(ColorUtils.formatColoredMessage("&aGiving " + amount + " " + effectiveKeyName + " key(s) to " + target.getName() + "..."));
        }

        sender.sendMessage(ColorUtils.formatColoredMessage("&aCommand processed successfully."));
        if (debug) {
            // Passes the sanitized crate name, not the effective key name.
            plugin.getDebugManager().debugKeys(target, crateName);
        }
        return true;
    }
}
