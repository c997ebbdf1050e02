// Stand-in for the Bukkit API of Minecraft 1.20.4 (stubs/): only what SqizleCrates calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    /**
     * Registers every method of the listener marked with EventHandler.
     */
    void registerEvents(Listener listener, Plugin plugin);

    /**
     * Calls the handlers for the event's type, in EventPriority order.
     */
    void callEvent(Event event);

    Plugin getPlugin(String name);
}
