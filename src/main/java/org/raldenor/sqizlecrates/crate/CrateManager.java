package org.raldenor.sqizlecrates.crate;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.config.CrateConfig;

public class CrateManager {

    private final SqizleCrates     plugin;
    private final CrateConfig crateConfig;
    private final Map<String, Crate>   crates;
    private boolean                    cratesLoaded = false;
    private final Object               loadLock     = new Object();

    public CrateManager(SqizleCrates plugin, CrateConfig crateConfig) {
        this.plugin      = plugin;
        this.crateConfig = crateConfig;
        this.crates      = new ConcurrentHashMap<>();
    }

    /**
     * Rebuilds the crate map under loadLock. The crates are read into a new map that replaces the
     * entries at the end, so readers never see the map empty or half-filled; this happens only
     * when the folder listing succeeds, so a null listing keeps whatever crates were already loaded.
     */
    public void loadCrates() {
        synchronized (loadLock) {
            File crateFolder = new File(plugin.getDataFolder(), "crates");
            if (!crateFolder.exists()) crateFolder.mkdirs();

            // listFiles returns null when the folder cannot be read or is not a directory.
            File[] files = crateFolder.listFiles((dir, fileName) -> fileName.endsWith(".yml"));
            if (files != null) {
                Map<String, Crate> loaded = new HashMap<>();
                for (File file : files) {
                    // For example, "vote.yml" becomes the key "vote". removeCrate uses the same
                    // name to find "crates/vote.yml" again.
                    String name = file.getName().replace(".yml", "");
                    Crate crate = crateConfig.loadCrate(name);
                    if (crate != null) {
                        // GUI rows are always driven by the global settings - never per-crate
                        int globalGuiRows = plugin.getConfigManager().getSettings().getGuiRows();
                        crate.setGuiRows(globalGuiRows);
                        loaded.put(name, crate);
                    }
                }
                crates.putAll(loaded);
                crates.keySet().retainAll(loaded.keySet());
            }
            // This is set even when the listing was null, so ensureCratesLoaded will not retry on
            // later calls.
            cratesLoaded = true;
        }
    }

    /**
     * Loading runs off the main thread. The callback is handed to the Bukkit scheduler so it runs
     * on the server thread.
     */
    public void loadCratesAsync(Runnable callback) {
        CompletableFuture.runAsync(() -> {
            loadCrates();
            if (callback != null) plugin.getServer().getScheduler().runTask(plugin, callback);
        });
    }

    /**
     * Loads lazily on first access. The second check inside the lock makes concurrent first
     * callers trigger only one load.
     */
    public void ensureCratesLoaded() {
        if (!cratesLoaded) {
            synchronized (loadLock) {
                if (!cratesLoaded) loadCrates();
            }
        }
    }

    public void addCrate(Crate crate) {
        // Under loadLock, so a load running at the same time cannot drop the new crate.
        synchronized (loadLock) {
            ensureCratesLoaded();
            crates.put(crate.getName(), crate);
            crateConfig.saveCrate(crate);
        }
    }

    public Crate getCrate(String name) {
        ensureCratesLoaded();
        return crates.get(name);
    }

    /**
     * Returns the live map, not a copy, so changes made by callers change the manager's crates.
     */
    public Map<String, Crate> getCrates() {
        ensureCratesLoaded();
        return crates;
    }

    /**
     * Resets the crate's key for online players only, so offline players keep their stored count.
     * The file and map entry are removed at once, without waiting for the queued resets.
     */
    public void removeCrate(String name) {
        ensureCratesLoaded();
        Crate crate = crates.get(name);
        if (crate != null) {
            String effectiveKeyName = crate.getKey();
            // With no key set, the name falls back to "<crate> Key", e.g. crate "vote" uses "vote
            // Key".
            if (effectiveKeyName == null || effectiveKeyName.isEmpty()) effectiveKeyName = crate.getName() + " Key";

            // Reset this crate's key count for all online players asynchronously
            for (Player player : Bukkit.getOnlinePlayers()) {
                // A null callback means nothing is scheduled after the write.
                plugin.getAsyncDatabaseManager().setKeyCountAsync(player.getUniqueId(), effectiveKeyName, 0, null);
            }

            File crateFile = new File(plugin.getDataFolder(), "crates/" + name + ".yml");
            if (crateFile.exists()) crateFile.delete();
            crates.remove(name);
        }
    }

    public void saveCrates() {
        ensureCratesLoaded();
        for (Crate crate : crates.values()) crateConfig.saveCrate(crate);
    }

    public boolean crateExists(String name) {
        ensureCratesLoaded();
        return crates.containsKey(name);
    }
}
