/*
 * Checks by name whether PlaceholderAPI is loaded and only then registers this plug-in's expansion
 * and reports it on the console; without it, construction does nothing.
 */
package org.raldenor.sqizlecrates.hooks;

import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.hooks.placeholderapi.PlaceholderAPI;

/**
 * Hooks into the optional plug-ins that are on the server.
 */
public class HookManager {

    public HookManager(SqizleCrates plugin) {
        if (plugin.getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new PlaceholderAPI(plugin).register();
            plugin.getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates]\u001b[0m Hooked into PlaceholderAPI.");
        }
    }
}
