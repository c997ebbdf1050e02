/*
 * Reads and writes key data on the calling thread over the Database connection, using a keys table
 * of per-player counts and a queued_keys table of grants waiting for a player. processQueuedKeys
 * reads a player's queued rows, turns each one into key items or a higher stored count according
 * to the physicalItems setting, and then deletes that player's queued rows. getKeyCount and
 * setKeyCount match key names without regard to case, and setKeyCount clears the
 * AsyncDatabaseManager cache entry for that key. Each method that runs SQL catches SQLException
 * and logs it, so callers get 0, a map or nothing back rather than an exception.
 */
package org.raldenor.sqizlecrates.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.raldenor.sqizlecrates.SqizleCrates;
import org.raldenor.sqizlecrates.utils.ItemBuilder;

public class KeyStorage {

    private final SqizleCrates plugin;
    private final Database          database;

    public KeyStorage(SqizleCrates plugin, Database database) {
        this.plugin = plugin;
        this.database = database;
    }
    
    /**
     * Inserts one row stamped with the current time in milliseconds. Rows are never merged, so two
     * grants of the same key stay separate rows until processQueuedKeys adds them one by one.
     * deleteExpiredQueuedKeys compares against this timestamp.
     */
    public void queueKeys(UUID playerUUID, String keyName, int amount) {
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
            plugin.getLogger().severe("Failed to queue keys: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Reads all of the player's queued rows into a list and closes that query before granting
     * anything. Only after the grants does it delete the queued rows; when no rows are found, the
     * delete is skipped.
     */
    public void processQueuedKeys(Player player) {
        try {
            String sql = "SELECT key_name, amount FROM queued_keys WHERE player_uuid = ?";
            List<QueuedKey> keysToProcess = new ArrayList<>();
            
            try (PreparedStatement stmt = database.getConnection().prepareStatement(sql)) {
                stmt.setString(1, player.getUniqueId().toString());
                ResultSet rs = stmt.executeQuery();
                
                while (rs.next()) {
                    String keyName = rs.getString("key_name");
                    int amount = rs.getInt("amount");
                    keysToProcess.add(new QueuedKey(keyName, amount));
                }
            }
            
            for (QueuedKey key : keysToProcess) {
                // The physicalItems setting is read again for each queued row, so each row goes
                // down the item branch or the count branch on its own.
                if (plugin.getConfigManager().getSettings().isPhysicalItems()) {
                    String keyNameTemplate = plugin.getConfigManager().getSettings().getKeyName();
                    // %key_name% in the configured name becomes the queued key name, and then &
                    // colour codes are turned into section-sign codes. For example, the template
                    // "&6%key_name% Key" with the key "Vote" gives "§6Vote Key".
                    String formattedKeyName = ChatColor.translateAlternateColorCodes('&', 
                        keyNameTemplate.replace("%key_name%", key.keyName));
                    
                    // A queued row holds only a key name, so both %crate_name% and %key_name% in
                    // each lore line are filled with that same name.
                    List<String> processedLore = plugin.getConfigManager().getSettings().getKeyLore().stream()
                        .map(line -> ChatColor.translateAlternateColorCodes('&', 
                            line.replace("%crate_name%", key.keyName)
                                .replace("%key_name%", key.keyName)))
                        .collect(Collectors.toList());
                    
                    ItemBuilder keyItem = new ItemBuilder(plugin.getConfigManager().getSettings().getKeyMaterial())
                        .setName(formattedKeyName)
                        .setLore(processedLore);
                    
                    // build() is called once per key, e.g. amount 3 makes three addItem calls. What does
                    // not fit is dropped at the player's feet.
                    for (int i = 0; i < key.amount; i++) {
                        player.getInventory().addItem(keyItem.build()).values().forEach(rest -> player.getLocation().getWorld().dropItemNaturally(player.getLocation(), rest));
                    }
                    player.sendMessage("§aYou received " + key.amount + " " + key.keyName + " key(s) while you were offline!");
                } else {
                    // This is the count branch. It adds to the stored count through this class's
                    // own read and write: a stored 2 plus a queued 3 writes 5. A negative stored
                    // count is read as 0 first.
                    int current = getKeyCount(player.getUniqueId(), key.keyName);
                    setKeyCount(player.getUniqueId(), key.keyName, current + key.amount);
                    player.sendMessage("§aYou received " + key.amount + " " + key.keyName + " key(s) while you were offline!");
                }
            }
            
            // The delete matches on the player alone, so it removes every queued row for that
            // player, not just the rows read above.
            if (!keysToProcess.isEmpty()) {
                String deleteSql = "DELETE FROM queued_keys WHERE player_uuid = ?";
                try (PreparedStatement stmt = database.getConnection().prepareStatement(deleteSql)) {
                    stmt.setString(1, player.getUniqueId().toString());
                    stmt.executeUpdate();
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Failed to process queued keys: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    public void deleteExpiredQueuedKeys() {
        try {
            // The cutoff is now minus 5 hours, or 18,000,000 ms. Rows queued before it are removed
            // whether or not the player has joined since.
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
            plugin.getLogger().severe("Failed to delete expired queued keys: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Carries one queued row's key name and amount from the result set to the granting loop.
     */
    private static class QueuedKey {
        final String keyName;
        final int amount;

        QueuedKey(String keyName, int amount) {
            this.keyName = keyName;
            this.amount = amount;
        }
    }

    /**
     * LOWER on both sides makes "Vote" and "vote" the same key. The method returns the first
     * matching row's amount, raised to 0 if it is negative. It returns 0 when no row matches or
     * when the query fails.
     */
    public int getKeyCount(UUID player, String keyName) {
        try {
            String sql = "SELECT amount FROM keys WHERE player_uuid = ? AND LOWER(key_name) = LOWER(?)";
            try (PreparedStatement stmt = database.getConnection().prepareStatement(sql)) {
                stmt.setString(1, player.toString());
                stmt.setString(2, keyName);
                ResultSet rs = stmt.executeQuery();

                if (rs.next()) {
                    return Math.max(0, rs.getInt("amount"));
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Failed to get key count: " + e.getMessage());
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * An existing row is found without regard to case and is updated under its stored spelling, so
     * a row saved as "Vote" keeps that name when it is set through "vote". If no row exists, a new
     * one is inserted with the name as given. The amount is written as passed, with no lower
     * bound.
     */
    public void setKeyCount(UUID player, String keyName, int amount) {
        try {
            String sqlCheck = "SELECT key_name FROM keys WHERE player_uuid = ? AND LOWER(key_name) = LOWER(?)";
            boolean recordExists = false;
            String actualKeyName = keyName;
            
            try (PreparedStatement stmt = database.getConnection().prepareStatement(sqlCheck)) {
                stmt.setString(1, player.toString());
                stmt.setString(2, keyName);
                ResultSet rs = stmt.executeQuery();
                
                if (rs.next()) {
                    recordExists = true;
                    actualKeyName = rs.getString("key_name");
                }
            }

            if (recordExists) {
                String sqlUpdate = "UPDATE keys SET amount = ? WHERE player_uuid = ? AND key_name = ?";
                try (PreparedStatement stmt = database.getConnection().prepareStatement(sqlUpdate)) {
                    stmt.setInt(1, amount);
                    stmt.setString(2, player.toString());
                    stmt.setString(3, actualKeyName);
                    stmt.executeUpdate();
                }
            } else {
                String sqlInsert = "INSERT INTO keys (player_uuid, key_name, amount) VALUES (?, ?, ?)";
                try (PreparedStatement stmt = database.getConnection().prepareStatement(sqlInsert)) {
                    stmt.setString(1, player.toString());
                    stmt.setString(2, keyName);
                    stmt.setInt(3, amount);
                    stmt.executeUpdate();
                }
            }
            // This line is reached only after the write succeeds. A failed statement jumps to the
            // catch and leaves the cached count in place.
            plugin.getAsyncDatabaseManager().clearCache(player, keyName);
        } catch (SQLException e) {
            plugin.getLogger().severe("Failed to set key count: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Only rows with amount above 0 are returned, keyed by their stored spelling. If the query
     * fails, the map holds whatever rows were read before the error, which may be none.
     */
    public Map<String, Integer> getAllKeys(UUID player) {
        Map<String, Integer> keys = new HashMap<>();
        try {
            String sql = "SELECT key_name, amount FROM keys WHERE player_uuid = ? AND amount > 0";
            try (PreparedStatement stmt = database.getConnection().prepareStatement(sql)) {
                stmt.setString(1, player.toString());
                ResultSet rs = stmt.executeQuery();

                while (rs.next()) {
                    String keyName = rs.getString("key_name");
                    int amount = rs.getInt("amount");
                    keys.put(keyName, amount);
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Failed to get all keys: " + e.getMessage());
            e.printStackTrace();
        }
        return keys;
    }
}
