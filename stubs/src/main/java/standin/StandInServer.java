// Stand-in server (stubs/): plays the host's part for a plug-in, and no more. Not a Minecraft server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.PluginCommandYamlParser;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;

import org.yaml.snakeyaml.Yaml;

import me.clip.placeholderapi.PlaceholderAPI;

/**
 * Takes a server folder, loads the plug-ins in its plugins folder (data folder
 * plugins/&lt;name&gt;), has one loaded world named "world", runs 20 ticks a second and runs each
 * console line on its main thread (see ConsoleLines for the lines that act for players). "stop" or
 * the end of input disables the plug-ins and ends it.
 */
public final class StandInServer implements Server {
    private final File folder;
    private final PrintStream out;
    private final Logger logger = Logger.getAnonymousLogger();
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final JavaPluginLoader pluginLoader = new JavaPluginLoader(this);
    private final StandInConsole console;
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Throwable> errors = new CopyOnWriteArrayList<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final ConsoleLines consoleLines;

    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.console = new StandInConsole(out);
        this.consoleLines = new ConsoleLines(this);
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord logRecord) {
                out.println("[" + logRecord.getLevel() + "] " + new SimpleFormatter().formatMessage(logRecord));
                if (logRecord.getThrown() != null) logRecord.getThrown().printStackTrace(out);
            }

            @Override
            public void flush() {
                out.flush();
            }

            @Override
            public void close() {
            }
        });
        worlds.put("world", new StandInWorld("world", out));
        PlaceholderAPI.unregisterAll();
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        File folder = new File(args.length > 0 ? args[0] : ".");
        StandInServer server = new StandInServer(folder, System.out);
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.start(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
        }
        server.runConsole(new BufferedReader(new InputStreamReader(System.in)));
        System.exit(0);
    }

    /**
     * Loads the plug-in whose plugin.yml the class loader holds, registers its commands and
     * enables it.
     */
    public JavaPlugin start(ClassLoader loader) throws IOException, ReflectiveOperationException {
        JavaPlugin plugin = pluginLoader.loadPlugin(loader, new File(folder, "plugins"));
        for (Command command : PluginCommandYamlParser.parse(plugin)) {
            // Only the command's own name is mapped. Bukkit also registers the aliases from
            // plugin.yml and a "plugin:name" form.
            commands.put(command.getName().toLowerCase(Locale.ENGLISH), (PluginCommand) command);
        }
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            Map<String, Object> description = new Yaml().load(in);
            if (description.get("permissions") instanceof Map<?, ?> permissions) {
                permissions.forEach((node, settings) -> {
                    // Only a YAML boolean true counts here. Bukkit also accepts "op" and "not op"
                    // and grants child nodes, and neither is read here.
                    if (settings instanceof Map<?, ?> map && Boolean.TRUE.equals(map.get("default"))) defaultPermissions.add(node.toString());
                });
            }
        }
        pluginManager.addPlugin(plugin);
        plugins.add(plugin);
        logger.info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        pluginLoader.enablePlugin(plugin);
        return plugin;
    }

    /**
     * Disables the plug-ins that are still enabled.
     */
    public void stop() {
        // Plug-ins are disabled in load order, whereas Bukkit disables them in reverse order.
        for (JavaPlugin plugin : plugins) {
            if (plugin.isEnabled()) {
                logger.info("Disabling " + plugin.getName());
                pluginLoader.disablePlugin(plugin);
            }
        }
    }

    /**
     * Reads console lines on another thread and runs them here, one at a time between ticks.
     * "wait &lt;ticks&gt;" holds the next line back that many ticks.
     */
    public void runConsole(BufferedReader in) {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                logger.warning("Console input failed: " + e.getMessage());
            }
            lines.add("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        long waitUntil = 0;
        long nextTick = System.nanoTime();
        while (true) {
            String line = scheduler.getCurrentTick() >= waitUntil ? lines.poll() : null;
            if (line != null) {
                String trimmed = line.trim();
                if (trimmed.equals("stop")) break;
                if (trimmed.startsWith("wait ")) waitUntil = scheduler.getCurrentTick() + Long.parseLong(trimmed.substring(5).trim());
                else runLine(line);
            }
            tick();
            nextTick += 50_000_000L;
            long sleep = nextTick - System.nanoTime();
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        stop();
    }

    /**
     * Runs one console line now, on the calling thread. Blank lines and lines starting with '#'
     * are skipped.
     */
    public void runLine(String line) {
        if (line.isBlank() || line.trim().startsWith("#")) return;
        out.println("> " + line);
        consoleLines.run(line);
    }

    /**
     * The player comes online, known from then on as one who played before.
     */
    void join(String name) {
        StandInPlayer player = players.computeIfAbsent(name.toLowerCase(Locale.ENGLISH), key -> new StandInPlayer(this, name));
        if (player.isOnline()) return;
        player.setOnline(true);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        player.setPlayedBefore();
    }

    void quit(String name) {
        StandInPlayer player = getKnownPlayer(name);
        if (player == null || !player.isOnline()) return;
        player.closeInventory();
        // No PlayerQuitEvent is called, unlike a real server.
        player.setOnline(false);
    }

    StandInPlayer getKnownPlayer(String name) {
        return players.get(name.toLowerCase(Locale.ENGLISH));
    }

    StandInWorld world(String name) {
        return worlds.get(name);
    }

    void loadWorld(String name) {
        StandInWorld world = new StandInWorld(name, out);
        worlds.put(name, world);
        pluginManager.callEvent(new WorldLoadEvent(world));
    }

    /**
     * A node plugin.yml grants everyone ("default: true").
     */
    boolean isDefaultPermission(String node) {
        return defaultPermissions.contains(node);
    }

    public void tick() {
        scheduler.tick();
    }

    public long getCurrentTick() {
        return scheduler.getCurrentTick();
    }

    /**
     * What plug-in code threw into a command, an event handler or a task.
     */
    public List<Throwable> getErrors() {
        return errors;
    }

    void report(String message, Throwable e) {
        errors.add(e);
        logger.log(Level.SEVERE, message, e);
    }

    PrintStream out() {
        return out;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" ");
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ENGLISH));
        if (command == null) {
            out.println("[server] dispatched: " + commandLine);
            return false;
        }
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            // Bukkit's command map wraps such an exception in a CommandException and throws it,
            // but this stub records it and still returns true.
            report("Unhandled exception executing command '" + commandLine + "'", e);
        }
        return true;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        // The name is looked up as given, so a name in a case other than the lower-cased key gives
        // null, where Bukkit lower-cases it first.
        return commands.get(name);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // This returns a snapshot list, while Bukkit's server returns a view that follows later
        // joins and quits.
        return players.values().stream().filter(StandInPlayer::isOnline).toList();
    }

    /**
     * Every player who has joined, online or not.
     */
    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        return players.values().toArray(new OfflinePlayer[0]);
    }

    @Override
    public Player getPlayer(String name) {
        StandInPlayer player = getKnownPlayer(name);
        // This matches the exact name only, while Bukkit's getPlayer(String) also falls back to an
        // online player whose name starts with the given text.
        return player != null && player.isOnline() ? player : null;
    }

    @Override
    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner is dropped and the size is not checked. Bukkit keeps the owner as the holder
        // and throws IllegalArgumentException for a chest size that is not a multiple of 9.
        return new StandInInventory(size, title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        return new StandInInventory(type.getDefaultSize(), title);
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }
}
