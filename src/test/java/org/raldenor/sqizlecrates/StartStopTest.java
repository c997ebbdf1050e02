/*
 * Starts and stops the plug-in against files written into the temporary server folder, then checks
 * the results. These are the config file, the SQLite tables, the loaded crates, the log lines and
 * the registered commands, a start whose database cannot open, and what stop saves and shuts down.
 */
package org.raldenor.sqizlecrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartStopTest extends StandInTestBase {

    @Test
    void startWritesConfigOpensDatabaseLoadsCratesAndRegistersCommands() throws Exception {
        write("crates/vote.yml", VOTE_CRATE);
        // A crate with no location, so only one of the two crates counts as placed.
        write("crates/unplaced.yml", "crate:\n  key: other\n");

        start();

        assertTrue(plugin.isEnabled());
        assertTrue(dataFile("config.yml").isFile());
        List<String> tables = new ArrayList<>();
        // A second JDBC connection reads SQLite's table list straight from the file.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + dataFile("database.db"));
             ResultSet rs = connection.createStatement().executeQuery("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name")) {
            while (rs.next()) tables.add(rs.getString(1));
        }
        // Exactly these two tables, sorted by name.
        assertEquals(List.of("keys", "queued_keys"), tables);
        assertEquals("vote Key", plugin.getCrateManager().getCrate("vote").getKey());
        assertTrue(output().contains("Found 1/2 crates with locations."));
        assertTrue(output().contains("Hooked into PlaceholderAPI."));
        assertNotNull(plugin.getCommand("sqca"));
        assertTrue(run("sqca").contains("Usage: /sqca <give|giveall|reload|crate|editor>"));
        assertTrue(run("sqc").contains("Usage: /sqc <crates|open|keys>"));
    }

    @Test
    void startWithUnopenableDatabaseDisablesThePlugin() throws Exception {
        // The database path names a directory, so opening it fails and the plug-in turns itself
        // off.
        config("database.file", "folder.db");
        dataFile("folder.db").mkdirs();

        start();

        assertFalse(plugin.isEnabled());
        assertTrue(output().contains("Failed to connect to database"));
        assertTrue(output().contains("Plugin initialization aborted."));
        assertTrue(output().contains("successfully disabled"));
    }

    @Test
    void stopSavesCratesAndClosesTheDatabase() throws Exception {
        write("crates/vote.yml", VOTE_CRATE);
        write("crates/far.yml", "crate:\n  location: {world: nether, x: 1.0, y: 2.0, z: 3.0}\n");
        start();
        // 20 ticks are one second, so 1200 ticks let a full minute of scheduled work run before
        // the stop.
        ticks(20 * 60); // the queued-key cleanup runs on the database thread

        server.stop();

        // Threads named pool- come from Executors' default thread factory. Each must finish within
        // five seconds of the stop.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!thread.getName().startsWith("pool-")) continue;
            thread.join(5000);
            assertFalse(thread.isAlive(), thread.getName() + " still runs");
        }

        // Stop writes the crate back, adding reroll-chances: 1, which VOTE_CRATE does not set.
        assertTrue(Files.readString(dataFile("crates/vote.yml").toPath()).contains("reroll-chances: 1"));
        // A crate whose world is not loaded keeps its location.
        assertTrue(Files.readString(dataFile("crates/far.yml").toPath()).contains("world: nether"));
        // The plug-in's own connection is closed by the stop.
        assertTrue(plugin.getDatabase().getConnection().isClosed());
        assertTrue(output().contains("Database connection closed successfully."));
    }
}
