package org.raldenor.sqizlecrates.database;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.raldenor.sqizlecrates.SqizleCrates;

/**
 * Runs Database calls on one thread, in the order they are made. Key counts are cached in memory
 * under "uuid:lowercased key name".
 */
public class AsyncDatabaseManager {

    private final SqizleCrates plugin;
    private final Database database;
    private final ExecutorService databaseExecutor;
    private final ConcurrentHashMap<String, Integer> keyCountCache = new ConcurrentHashMap<>();

    public AsyncDatabaseManager(SqizleCrates plugin, Database database) {
        this.plugin = plugin;
        this.database = database;
        this.databaseExecutor = Executors.newSingleThreadExecutor();
    }
    
    //Read key count with in-memory cache.
    public void getKeyCountAsync(UUID player, String keyName, Consumer<Integer> callback) {
        // Lowercasing makes "Vote Key" and "vote key" share one cache entry.
        String cacheKey = player.toString() + ":" + keyName.toLowerCase();
        
        // On a cache hit the callback runs right away on the calling thread. On a miss it runs
        // later on the database thread, not the server thread.
        if (keyCountCache.containsKey(cacheKey)) {
            callback.accept(keyCountCache.get(cacheKey));
            return;
        }
        
        CompletableFuture.supplyAsync(() -> {
            try {
                int count = database.getKeyCount(player, keyName);
                // An amount set while the read ran is newer than the one read.
                return keyCountCache.computeIfAbsent(cacheKey, k -> count);
            } catch (SQLException e) {
                // After a read error the callback still receives 0, and nothing is cached, so the
                // next call queries again.
                plugin.getLogger().severe("Failed to get key count asynchronously: " + e.getMessage());
                e.printStackTrace();
                return 0;
            }
        }, databaseExecutor).thenAccept(callback);
    }
    
    //Write key count and update cache.
    public void setKeyCountAsync(UUID player, String keyName, int amount, Runnable callback) {
        String cacheKey = player.toString() + ":" + keyName.toLowerCase();
        
        // The cache is updated before the write so immediate reads see the new amount. If the
        // write fails, the entry is removed so the next read goes back to the database.
        keyCountCache.put(cacheKey, amount);
        
        CompletableFuture.runAsync(() -> {
            try {
                database.setKeyCount(player, keyName, amount);
            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to set key count asynchronously: " + e.getMessage());
                e.printStackTrace();
                keyCountCache.remove(cacheKey);
                // Fails the stage, so the callback does not run.
                throw new CompletionException(e);
            }
        }, databaseExecutor).thenRun(() -> {
            if (callback != null) {
                plugin.getServer().getScheduler().runTask(plugin, callback);
            }
        });
    }
    
    //Queue keys for later delivery.
    public void queueKeysAsync(UUID playerUUID, String keyName, int amount) {
        CompletableFuture.runAsync(() -> {
            try {
                long timestamp = System.currentTimeMillis();
                String sql = "INSERT INTO queued_keys (player_uuid, key_name, amount, timestamp) VALUES (?, ?, ?, ?)";
                try (PreparedStatement stmt = database.getConnection().prepareStatement(sql)) {
                    stmt.setString(1, playerUUID.toString());
                    stmt.setString(2, keyName);
                    stmt.setInt(3, amount);
                    stmt.setLong(4, timestamp);
                    stmt.executeUpdate();
                }
            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to queue keys asynchronously: " + e.getMessage());
                e.printStackTrace();
            }
        }, databaseExecutor);
    }
    
    //Delete expired queued keys.
    public void deleteExpiredQueuedKeysAsync() {
        CompletableFuture.runAsync(() -> {
            try {
                // The cutoff is five hours: 5 * 60 * 60 * 1000L = 18,000,000 ms. The long literal
                // makes the final multiplication long arithmetic.
                long expirationTime = System.currentTimeMillis() - (5 * 60 * 60 * 1000L);
                String sql = "DELETE FROM queued_keys WHERE timestamp < ?";
                try (PreparedStatement stmt = database.getConnection().prepareStatement(sql)) {
                    stmt.setLong(1, expirationTime);
                    int deleted = stmt.executeUpdate();
                    if (deleted > 0 && plugin.getDebugManager().isDebugEnabled()) {
                        plugin.getDebugManager().log("Deleted " + deleted + " expired queued keys");
                    }
                }
            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to delete expired queued keys asynchronously: " + e.getMessage());
                e.printStackTrace();
            }
        }, databaseExecutor);
    }
    
    /**
     * Drops one cached count so the next getKeyCountAsync reads from the database.
     */
    public void clearCache(UUID player, String keyName) {
        String cacheKey = player.toString() + ":" + keyName.toLowerCase();
        keyCountCache.remove(cacheKey);
    }
    
    public void clearAllCache() {
        keyCountCache.clear();
    }
    
    /**
     * Lets the database work already handed in finish, then ends the thread.
     */
    public void shutdown() {
        databaseExecutor.shutdown();
        try {
            databaseExecutor.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
