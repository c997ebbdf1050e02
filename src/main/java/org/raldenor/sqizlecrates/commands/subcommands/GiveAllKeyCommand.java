/*
 * Gives a crate's keys to every known player. Players online now receive them at once, either as
 * key items or as a count in key storage, depending on the physical-items setting. Players who are
 * offline but have joined before get the same amount queued in key storage. The lore is built
 * once, and the item name and builder are rebuilt for each online player. Each loop keeps its own
 * tally for the two summary messages.
 */
package org.raldenor.sqizlecrates.commands.subcommands;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.commands.SubCommand;
import org.raldenor.sqizlecrates.crate.Crate;
import org.raldenor.sqizlecrates.utils.ColorUtils;
import org.raldenor.sqizlecrates.utils.ItemBuilder;

public class GiveAllKeyCommand implements SubCommand {
    private final SqizleCrates plugin;

    public GiveAllKeyCommand(SqizleCrates plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("sqizlecrates.admin")) {
            sender.sendMessage(ColorUtils.formatColoredMessage("&cNo permission!"));
            return true;
        }

        // args[2] is the crate name and args[3] the amount; args[1] is not read.
        if (args.length < 4) {
            sender.sendMessage(ColorUtils.formatColoredMessage("&cUsage: /sqca giveall key <key_name> <amount>"));
            return true;
        }

        String crateName = args[2];
        int amount;
        try {
            amount = Integer.parseInt(args[3]);
            // Accepts 1 to 1000 inclusive. A value outside int range fails parsing and lands in
            // the catch.
            if (amount <= 0 || amount > 1000) {
                sender.sendMessage(ColorUtils.formatColoredMessage("&cAmount must be between 1 and 1000!"));
                return true;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(ColorUtils.formatColoredMessage("&cInvalid amount!"));
            return true;
        }

        Crate crate = plugin.getCrateManager().getCrate(crateName);
        if (crate == null) {
            sender.sendMessage(ColorUtils.formatColoredMessage("&cCrate '" + crateName + "' not found!"));
            return true;
        }

        // Falls back to the crate name plus " Key" when no key is set, so crate Vote gives "Vote
        // Key". This exact string is the storage key and fills %key_name%.
        String effectiveKeyName = (crate.getKey() != null && !crate.getKey().isEmpty()) 
            ? crate.getKey() 
            : crate.getName() + " Key";

        if (plugin.getDebugManager().isDebugEnabled()) {
            plugin.getDebugManager().log("GiveAllKeyCommand: Using effective key name: " + effectiveKeyName);
        }

        // %crate_name% becomes the crate's display name and %key_name% the effective key name, and
        // & colour codes are translated afterwards, so codes inside those values are converted as
        // well.
        List<String> processedLore = plugin.getConfigManager().getSettings().getKeyLore().stream()
            .map(line -> ChatColor.translateAlternateColorCodes('&', 
                line.replace("%crate_name%", crate.getDisplayName())
                    .replace("%key_name%", effectiveKeyName)))
            .collect(Collectors.toList());

        // Fetched before the online loop, but filtered later by isOnline, so a player handled in
        // the online loop is not queued as well.
        OfflinePlayer[] allPlayers = Bukkit.getOfflinePlayers();
        int onlineCount = 0;
        int offlineCount = 0;

        for (Player target : Bukkit.getOnlinePlayers()) {
            if (plugin.getConfigManager().getSettings().isPhysicalItems()) {
                String keyNameTemplate = plugin.getConfigManager().getSettings().getKeyName();
                String formattedKeyName = ChatColor.translateAlternateColorCodes('&',
                    keyNameTemplate.replace("%key_name%", effectiveKeyName));
                ItemBuilder key = new ItemBuilder(plugin.getConfigManager().getSettings().getKeyMaterial())
                    .setName(formattedKeyName)
                    .setLore(processedLore);
                // Each addItem call adds one key and returns whatever did not fit, and those
                // leftovers are dropped at the target's location.
                for (int i = 0; i < amount; i++) {
                    target.getInventory().addItem(key.build()).values().forEach(rest -> target.getLocation().getWorld().dropItemNaturally(target.getLocation(), rest));
                }
            } else {
                // Virtual keys: reads the current count under the effective key name and writes
                // back that count plus the amount.
                int current = plugin.getKeyStorage().getKeyCount(target.getUniqueId(), effectiveKeyName);
                plugin.getKeyStorage().setKeyCount(target.getUniqueId(), effectiveKeyName, current + amount);
            }

            if (plugin.getDebugManager().isDebugEnabled()) {
                plugin.getDebugManager().debugKeys(target, crateName);
            }
            onlineCount++;
        }

        for (OfflinePlayer offlinePlayer : allPlayers) {
            // hasPlayedBefore excludes profiles that never joined. Each queued entry carries the
            // full per-player amount.
            if (!offlinePlayer.isOnline() && offlinePlayer.hasPlayedBefore()) {
                plugin.getKeyStorage().queueKeys(offlinePlayer.getUniqueId(), effectiveKeyName, amount);
                offlineCount++;
            }
        }

        // Both messages report the per-player amount, not a total: amount 5 to 3 online players
        // reads "Gave 5 ... to 3 online players".
        sender.sendMessage(ColorUtils.formatColoredMessage(
            "&aGave " + amount + " " + effectiveKeyName + " key(s) to " + onlineCount + " online players"));
        sender.sendMessage(ColorUtils.formatColoredMessage(
            "&aQueued " + amount + " " + effectiveKeyName + " key(s) for " + offlineCount + " offline players"));
        return true;
    }
}
