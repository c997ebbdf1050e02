/*
 * Keeps per-player key counts, and a queue of keys for absent players, in one SQLite file through
 * a single JDBC connection. connect opens the file and creates both tables if they are missing. It
 * must run before the count methods, which find the connection field null until then.
 * getConnection hands out the same connection, which the tests use to read and write queued_keys
 * directly.
 */
package org.raldenor.sqizlecrates.database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

import org.raldenor.sqizlecrates.SqizleCrates;

/**
 * The SQLite file named by database.file in the plug-in's data folder. Key names match without
 * regard to case, with one row per player and key, as in KeyStorage.
 */
public class SQLiteDatabase implements Database {

    private final SqizleCrates plugin;
    private Connection connection;

    public SQLiteDatabase(SqizleCrates plugin) {
        this.plugin = plugin;
    }

    @Override
    public void connect() throws SQLException {
        File dataFolder = plugin.getDataFolder();
        // The folder must exist before the SQLite driver creates the file inside it; an existing
        // folder is left alone.
        dataFolder.mkdirs();
        File file = new File(dataFolder, plugin.getConfigManager().getSettings().getDatabaseFile());
        connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
        try (Statement stmt = connection.createStatement()) {
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS keys (player_uuid TEXT NOT NULL, key_name TEXT NOT NULL COLLATE NOCASE, "
                    + "amount INTEGER NOT NULL, PRIMARY KEY (player_uuid, key_name))");
            // queued_keys has no primary key, so each queued grant is its own row, stamped with
            // the time it was queued.
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS queued_keys (player_uuid TEXT NOT NULL, key_name TEXT NOT NULL, "
                    + "amount INTEGER NOT NULL, timestamp INTEGER NOT NULL)");
        }
    }

    /**
     * Does nothing when connect never opened a connection.
     */
    @Override
    public void disconnect() throws SQLException {
        if (connection != null) {
            connection.close();
        }
    }

    @Override
    public int getKeyCount(UUID playerUUID, String keyName) throws SQLException {
        String sql = "SELECT amount FROM keys WHERE player_uuid = ? AND key_name = ?";
        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, playerUUID.toString());
            stmt.setString(2, keyName);
            ResultSet rs = stmt.executeQuery();
            // A missing row reads as 0, so a player who was never given this key has a count of 0,
            // not an error.
            return rs.next() ? rs.getInt("amount") : 0;
        }
    }

    /**
     * An existing row keeps its stored spelling of the key name.
     */
    @Override
    public void setKeyCount(UUID playerUUID, String keyName, int amount) throws SQLException {
        String sql = "INSERT INTO keys (player_uuid, key_name, amount) VALUES (?, ?, ?) "
                + "ON CONFLICT (player_uuid, key_name) DO UPDATE SET amount = excluded.amount";
        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, playerUUID.toString());
            stmt.setString(2, keyName);
            stmt.setInt(3, amount);
            stmt.executeUpdate();
        }
    }

    @Override
    public Connection getConnection() {
        return connection;
    }
}
