/*
 * Main plugin class that builds the crate system on enable and tears it down on disable. onEnable
 * creates its components in a fixed order (config, debug, database, key storage, crates, GUIs,
 * listeners, commands, hooks, update check) and keeps each in a field that other classes read
 * through the getters or the static instance. If the database fails to connect, onEnable stops
 * early and the later fields stay null. The class also handles player joins, to deliver queued
 * keys, and world loads, to give waiting crates their locations. scheduleRepeatingTask starts both
 * periodic jobs, using Folia's async scheduler through reflection when Folia was detected and the
 * Bukkit scheduler otherwise.
 */
package org.raldenor.sqizlecrates;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.raldenor.sqizlecrates.animation.RollAnimation;
import org.raldenor.sqizlecrates.commands.SqcCommandManager;
import org.raldenor.sqizlecrates.commands.SqcaCommandManager;
import org.raldenor.sqizlecrates.config.ConfigManager;
import org.raldenor.sqizlecrates.config.CrateConfig;
import org.raldenor.sqizlecrates.crate.Crate;
import org.raldenor.sqizlecrates.crate.CrateManager;
import org.raldenor.sqizlecrates.database.AsyncDatabaseManager;
import org.raldenor.sqizlecrates.database.Database;
import org.raldenor.sqizlecrates.database.DatabaseFactory;
import org.raldenor.sqizlecrates.database.KeyStorage;
import org.raldenor.sqizlecrates.debug.DebugManager;
import org.raldenor.sqizlecrates.gui.ConfirmationGui;
import org.raldenor.sqizlecrates.gui.CrateGui;
import org.raldenor.sqizlecrates.gui.CrateListGui;
import org.raldenor.sqizlecrates.gui.CratePreviewGui;
import org.raldenor.sqizlecrates.gui.GuiUtils;
import org.raldenor.sqizlecrates.hooks.HookManager;
import org.raldenor.sqizlecrates.listeners.CrateInteractListener;
import org.raldenor.sqizlecrates.listeners.CratePlacementListener;
import org.raldenor.sqizlecrates.listeners.GuiListeners;
import org.raldenor.sqizlecrates.utils.UpdateChecker;

public class SqizleCrates extends JavaPlugin implements Listener {
    
    /**
     * Set once by detectFolia near the start of onEnable, before any task is scheduled, and read
     * only by scheduleRepeatingTask.
     */
    private boolean isFolia = false;
    /**
     * Assigned at the start of onEnable, so getInstance returns null until the plugin has begun
     * enabling.
     */
    private static SqizleCrates instance;
    private ConfigManager configManager;
    private CrateConfig crateConfig;
    private CrateManager crateManager;
    private Database database;
    private DatabaseFactory databaseFactory;
    private AsyncDatabaseManager asyncDatabaseManager;
    private KeyStorage keyStorage;
    private GuiUtils guiUtils;
    private HookManager hookManager;
    private ConfirmationGui confirmationGui;
    private CrateGui crateGui;
    private CratePreviewGui cratePreviewGui;
    private CrateListGui crateListGui;
    private GuiListeners guiListeners;
    private DebugManager debugManager;
    private UpdateChecker updateChecker;
    private RollAnimation rollAnimation;

    
    /**
     * The order matters: debugManager exists before scheduleRepeatingTask reads it, and the
     * database is connected before the async manager and key storage receive it.
     */
    @Override
    public void onEnable() {
        // Display startup message
        getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates] === Starting SqizleCrates v" + getDescription().getVersion() + " ===\u001b[0m");

        // Set instance
        instance = this;
        getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates]\u001b[0m Setting up plugin instance...");

        // Check if running on Folia
        detectFolia();

        // Load configuration
        getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates]\u001b[0m Loading configuration files...");
        this.configManager = new ConfigManager(this);
        this.configManager.loadConfig();
        // Created after the main config is loaded and handed to CrateManager further down.
        this.crateConfig = new CrateConfig(this);

        // Initialize debug manager
        this.debugManager = new DebugManager(this);
        
        // Log debug status
        if (debugManager.isDebugEnabled()) {
            getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates]\u001b[0m Debug mode is \u001b[32mENABLED\u001b[0m");
        }

        // Initialize database
        getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates]\u001b[0m Connecting to database...");
        this.databaseFactory = new DatabaseFactory(this);
        // The factory chooses which Database to build; the connection is opened separately just
        // below.
        this.database = this.databaseFactory.createDatabase();
        try {
            this.database.connect();
            getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates]\u001b[0m Database connection \u001b[32mSUCCESSFUL\u001b[0m");
        } catch (Exception e) {
            getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates]\u001b[0m \u001b[31mFailed to connect to database: " + e.getMessage() + "\u001b[0m");
            getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates]\u001b[0m \u001b[31mPlugin initialization aborted.\u001b[0m");
            // Returning here leaves the async manager, key storage, crate manager, GUIs, commands
            // and tasks unset, so their getters return null; onDisable skips crate saving and
            // async shutdown for the null fields.
            setEnabled(false);
            return;
        }

        // Initialize async database manager
        this.asyncDatabaseManager = new AsyncDatabaseManager(this, this.database);
        // The async manager and key storage share the one connected Database instance.
        this.keyStorage = new KeyStorage(this, this.database);

        // Initialize crate manager
        getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates]\u001b[0m Initializing crate manager...");
        this.crateManager = new CrateManager(this, this.crateConfig);
        getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates]\u001b[0m Loading crates...");
        this.crateManager.loadCrates();
        getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates]\u001b[0m Crates loaded successfully.");

        // Validate and report on loaded crates
        getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates]\u001b[0m Verifying crate locations...");
        // Only crates with a non-null location are counted, e.g. 5 loaded crates of which 3 have a
        // location logs "Found 3/5".
        int crateCount = crateManager.getCrates().size();
        int locatedCrates = 0;

        for (Crate crate : crateManager.getCrates().values()) {
            if (crate.getLocation() != null) {
                locatedCrates++;
            }
        }

        getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates]\u001b[0m Found " + locatedCrates + "/" + crateCount + " crates with locations.");

        // Register event listeners
        getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates]\u001b[0m Registering GUI components and event listeners...");
        // The GUI objects and guiUtils are assigned before GuiListeners and the two crate
        // listeners are built, so those constructors can already read them through the getters;
        // the two crate listener instances are not kept in fields.
        this.confirmationGui = new ConfirmationGui(this);
        this.crateGui = new CrateGui(this);
        this.cratePreviewGui = new CratePreviewGui(this);
        this.crateListGui = new CrateListGui(this);
        this.guiUtils = new GuiUtils(this);
        this.rollAnimation = new RollAnimation(this);
        this.guiListeners = new GuiListeners(this);
        new CrateInteractListener(this);
        new CratePlacementListener(this);

        // Register commands
        getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates]\u001b[0m Registering commands...");
        SqcaCommandManager sqcaCommandManager = new SqcaCommandManager(this);
        // getCommand returns null for a command not declared in the plugin description, so both
        // "sqca" and "sqc" must be declared there.
        getCommand("sqca").setExecutor(sqcaCommandManager);
        getCommand("sqca").setTabCompleter(sqcaCommandManager);
        SqcCommandManager sqcCommandManager = new SqcCommandManager(this);
        getCommand("sqc").setExecutor(sqcCommandManager);
        getCommand("sqc").setTabCompleter(sqcCommandManager);

        // Setup hooks with other plugins
        getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates]\u001b[0m Setting up plugin hooks...");
        // Built after commands and GUIs exist, so any getter it uses during construction already
        // returns a value.
        this.hookManager = new HookManager(this);

        // Check for updates
        getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates]\u001b[0m Checking for updates...");
        // Kept in a field so getUpdateChecker can return it later.
        updateChecker = new UpdateChecker(this);
        updateChecker.checkForUpdates();

        // Register event listeners
        getServer().getPluginManager().registerEvents(this, this);

        // Schedule cleanup task for expired keys, run every 30 minutes
        scheduleRepeatingTask(() -> {
            // At 20 ticks per second, the first run comes after 1200 ticks (one minute) and later
            // runs every 36000 ticks (30 minutes).
            asyncDatabaseManager.deleteExpiredQueuedKeysAsync();
        }, 20L * 60L, 20L * 60L * 30L);

// Schedule periodic crate saving task (every 5 minutes)
    scheduleRepeatingTask(() -> {
    // Delay and period are both 6000 ticks (five minutes); on Folia this save runs on the async
    // scheduler rather than the main thread.
    crateManager.saveCrates();
}, 20L * 60L * 5L, 20L * 60L * 5L);
        // Display startup completion message
        getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates] === SqizleCrates v" + getDescription().getVersion() + " \u001b[32msuccessfully enabled\u001b[33m ===\u001b[0m");
}

/**
 * Runs even when onEnable returned early, so each component is checked for null before use.
 */
@Override
public void onDisable() {
    // Display shutdown message
    getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates]\u001b[0m Shutting down SqizleCrates...");

    // Save crates
    getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates]\u001b[0m Saving crates...");
    if (this.crateManager != null) {
        if (debugManager != null && debugManager.isDebugEnabled()) {
            debugManager.log("Ensuring crates are loaded before saving during shutdown");
        }
        this.crateManager.loadCrates(); // Force a reload to ensure we have all data
        this.crateManager.saveCrates();
        getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates]\u001b[0m Crates saved successfully.");
    }

    // Disconnect from database
    getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates]\u001b[0m Closing database connection...");
    // The async manager is shut down while the connection is still open, before disconnect is
    // called.
    if (this.asyncDatabaseManager != null) this.asyncDatabaseManager.shutdown();
    try {
        this.database.disconnect();
        getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates]\u001b[0m Database connection closed successfully.");
    } catch (Exception e) {
        // Goes to the plugin logger at severe level, unlike the other messages, which go to the
        // console sender.
        getLogger().severe("\u001b[33m[SqizleCrates]\u001b[0m \u001b[31mFailed to disconnect database: " + e.getMessage() + "\u001b[0m");
    }

    // Display shutdown completion message
    getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates] === SqizleCrates v" + getDescription().getVersion() + " \u001b[32msuccessfully disabled\u001b[33m ===\u001b[0m");
}
    
    public ConfigManager getConfigManager() {
        return this.configManager;
    }
    
    public CrateConfig getCrateConfig() {
        return this.crateConfig;
    }
    
    public CrateManager getCrateManager() {
        return this.crateManager;
    }
    
    public KeyStorage getKeyStorage() {
        return this.keyStorage;
    }
    
    public Database getDatabase() {
        return this.database;
    }
    
    public AsyncDatabaseManager getAsyncDatabaseManager() {
        return this.asyncDatabaseManager;
    }
    
    public GuiUtils getGuiUtils() {
        return this.guiUtils;
    }
    
    public HookManager getHookManager() {
        return this.hookManager;
    }
    
    public ConfirmationGui getConfirmationGui() {
        return this.confirmationGui;
    }
    
    public CrateGui getCrateGui() {
        return this.crateGui;
    }
    
    public CratePreviewGui getCratePreviewGui() {
        return this.cratePreviewGui;
    }
    
    public CrateListGui getCrateListGui() {
        return this.crateListGui;
    }
    
    public DebugManager getDebugManager() {
        return this.debugManager;
    }
    
    public GuiListeners getGuiListeners() {
        return this.guiListeners;
    }
    
    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }
    
    public RollAnimation getRollAnimation() {
        return rollAnimation;
    }
    
    /**
     * Returns null before onEnable first runs.
     */
    public static SqizleCrates getInstance() {
        return instance;
    }
    
    /**
     * Detects if the server is running on Folia
     */
    private void detectFolia() {
        // Folia is recognised only by whether its RegionizedServer class can be loaded; no
        // instance of it is created.
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            this.isFolia = true;
            getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates]\u001b[0m Folia detected! Using region-aware scheduling.");
        } catch (ClassNotFoundException e) {
            this.isFolia = false;
            getServer().getConsoleSender().sendMessage("\u001b[33m[SqizleCrates]\u001b[0m Running on standard Paper server.");
            }
    }
    
    /**
     * Schedules a repeating task that works on both Paper and Folia
     */
    public void scheduleRepeatingTask(Runnable runnable, long initialDelayTicks, long periodTicks) {
        // Delays and periods are given in ticks on both branches.
        if (isFolia) {
            try {
                // Use reflection to access Folia's scheduler if available
                Class<?> asyncSchedulerClass = Class.forName("io.papermc.paper.threadedregions.scheduler.AsyncScheduler");
                // getAsyncScheduler is looked up reflectively so the class can load on servers
                // whose API lacks it; it is static, hence the null target in invoke.
                Method getAsyncScheduler = Bukkit.class.getMethod("getAsyncScheduler");
                Object asyncScheduler = getAsyncScheduler.invoke(null);
                
                // runAtFixedRate takes real time, so ticks are multiplied by 50, e.g. 1200 ticks
                // becomes 60000 milliseconds.
                Method runAtFixedRate = asyncSchedulerClass.getMethod("runAtFixedRate", 
                        Plugin.class, Consumer.class, long.class, long.class, TimeUnit.class);
                
                // Folia passes a task handle to the consumer; it is ignored and the runnable is
                // simply run.
                Consumer<Object> consumer = context -> runnable.run();
                // Ticks are converted to milliseconds (50 ms per tick)
                runAtFixedRate.invoke(asyncScheduler, this, consumer, initialDelayTicks * 50, periodTicks * 50, TimeUnit.MILLISECONDS);
                
                // debugManager is non-null here because onEnable creates it before any call to
                // this method.
                if (debugManager.isDebugEnabled()) {
                    debugManager.log("Scheduled task using Folia async scheduler");
                }
            } catch (Exception e) {
                // Fall back to standard scheduler if any issue occurs
                getLogger().severe("Failed to schedule task with Folia: " + e.getMessage());
                // Any reflection failure, such as a missing class or method, falls back to the
                // standard Bukkit timer with the same tick values.
                getServer().getScheduler().runTaskTimer(this, runnable, initialDelayTicks, periodTicks);
            }
        } else {
            // Normal Paper scheduler
            getServer().getScheduler().runTaskTimer(this, runnable, initialDelayTicks, periodTicks);
        }
    }
    
    /**
     * Event handler for player join - processes any queued keys
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Process queued keys for the joining player
        keyStorage.processQueuedKeys(event.getPlayer());
    }
    
    /**
 * Event handler for world load - sets up crate locations for newly loaded worlds
 */
@EventHandler
public void onWorldLoad(WorldLoadEvent event) {
    // Matching below compares this name with each crate's pending world name using exact,
    // case-sensitive equals.
    String worldName = event.getWorld().getName();
    getLogger().info("World loaded: " + worldName + ", checking for pending crate locations...");
    
    // Check if we have any crates waiting for this world
    for (Crate crate : getCrateManager().getCrates().values()) {
        // Crates without a pending world name, or whose pending world is a different world, are
        // left unchanged.
        if (crate.getPendingWorldName() != null && crate.getPendingWorldName().equals(worldName)) {
            // Create location for this crate
            crate.setLocation(new Location(
                event.getWorld(),
                crate.getPendingX(),
                crate.getPendingY(),
                crate.getPendingZ()
            ));
            // Only the pending world name is cleared below; the pending coordinates stay on the
            // crate, but a null name keeps later loads of the same world from setting the location
            // again.
            getLogger().info("Set location for crate " + crate.getName() + " in newly loaded world " + worldName);
            
            // Clear pending data
            crate.setPendingWorldName(null);
        }
    }
}
}
