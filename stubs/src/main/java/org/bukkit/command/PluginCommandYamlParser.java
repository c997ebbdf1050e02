// Stand-in for the Bukkit API of Minecraft 1.20.4 (stubs/): only what SqizleCrates calls.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

/**
 * Builds the commands that a plug-in's plugin.yml declares.
 */
public class PluginCommandYamlParser {
    public static List<Command> parse(Plugin plugin) {
        List<Command> commands = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
            Object usage = entry.getValue() == null ? null : entry.getValue().get("usage");
            commands.add(new PluginCommand(entry.getKey(), plugin, usage == null ? null : usage.toString()));
        }
        return commands;
    }
}
