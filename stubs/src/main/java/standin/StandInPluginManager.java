// Stand-in server (stubs/): the plug-in manager of a Minecraft server.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;

/**
 * Knows the loaded plug-ins by name, plus a present "PlaceholderAPI", and calls event handlers by
 * event type in EventPriority order.
 */
final class StandInPluginManager implements PluginManager {
    private final StandInServer server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Object listener, Method method, EventHandler annotation, Plugin plugin) {
    }

    StandInPluginManager(StandInServer server) {
        this.server = server;
        addPlugin(new PresentPlugin(server, "PlaceholderAPI"));
    }

    void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public synchronized void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(listener, method, annotation, plugin));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.annotation().priority()));
    }

    @Override
    public void callEvent(Event event) {
        List<Handler> current;
        synchronized (this) {
            current = new ArrayList<>(handlers);
        }
        // Unlike Bukkit, the calling thread is not checked against Event.isAsynchronous(), and
        // handlers of disabled plug-ins still run.
        for (Handler handler : current) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            if (handler.annotation().ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                server.report("Could not pass event " + event.getEventName() + " to " + handler.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A plug-in that is there by name only, so that soft dependencies find it.
     */
    private record PresentPlugin(Server server, String name) implements Plugin {
        @Override
        public String getName() {
            return name;
        }

        @Override
        public PluginDescriptionFile getDescription() {
            return new PluginDescriptionFile(name, "stand-in", name);
        }

        @Override
        public Server getServer() {
            return server;
        }

        @Override
        public Logger getLogger() {
            return server.getLogger();
        }

        @Override
        public boolean isEnabled() {
            return true;
        }
    }
}
