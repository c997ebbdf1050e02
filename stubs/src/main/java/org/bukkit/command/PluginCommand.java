// Stand-in for the Bukkit API of Minecraft 1.20.4 (stubs/): only what SqizleCrates calls.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

/**
 * A command declared in a plug-in's plugin.yml, run through the executor the plug-in sets.
 */
public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    PluginCommand(String name, Plugin owner, String usage) {
        super(name);
        this.owningPlugin = owner;
        this.usageMessage = usage == null ? "" : usage;
    }

    /**
     * When the executor returns false, the plugin.yml usage is sent, as a server does.
     */
    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (executor == null) return false;
        boolean success = executor.onCommand(sender, this, commandLabel, args);
        if (!success && !usageMessage.isEmpty()) {
            sender.sendMessage(usageMessage.replace("<command>", commandLabel));
        }
        return success;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer == null ? null : completer.onTabComplete(sender, this, alias, args);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public Plugin getPlugin() {
        return owningPlugin;
    }
}
