/*
 * Tests what happens outside a command's own reply: queued keys delivered on join, PlaceholderAPI
 * key counts, a crate whose world loads late, timed clean-up and saving, the start-up update check
 * and debug logging. Each test writes crate or config files, starts the plug-in, drives it with
 * script lines through run and checks messages, inventories, rows or files.
 */
package org.raldenor.sqizlecrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.util.List;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

class AroundTheGameTest extends StandInTestBase {

    /**
     * Sorted, so List.of() means the queue is empty and List.of(4) means only the row with amount
     * 4 is left.
     */
    List<Integer> queuedAmounts() {
        return numbers("SELECT amount FROM queued_keys ORDER BY amount");
    }

    @Test
    void joinDeliversQueuedKeyItemsOnceAndEmptiesTheQueue() throws Exception {
        write("crates/vote.yml", VOTE_CRATE);
        start();
        // bob joins once before quitting, so giveall treats him as an offline player who has
        // played before and queues his keys.
        run("join bob", "quit bob", "sqca giveall key vote 2");

        assertTrue(run("join bob").contains("[bob] You received 2 vote Key key(s) while you were offline!"));

        assertEquals(List.of("2 x \u00a7evote Key"), keyItems("bob"));
        assertEquals(List.of(), queuedAmounts());
        run("quit bob");
        // A second join finds no rows, so the offline message is not repeated.
        assertFalse(run("join bob").contains("while you were offline"));
        assertEquals(List.of("2 x \u00a7evote Key"), keyItems("bob"));        // With the inventory full, the key that does not fit is dropped at bob's feet.
        // 2240 DIRT is 35 stacks of 64, which with the key stack fills all 36 slots; 2 + 63 = 65
        // keys leave 1 over the stack limit of 64.
        run("item bob DIRT 2240", "quit bob", "sqca giveall key vote 63");
        assertTrue(run("join bob").contains("[world] dropped TRIPWIRE_HOOK x1"));
    }

    @Test
    void joinRaisesTheStoredCountWithVirtualKeys() throws Exception {
        config("keys.physical-items", false);
        write("crates/vote.yml", VOTE_CRATE);
        start();
        run("join bob", "sqca give key vote bob 1");
        await(() -> storedKeys("bob") == 1);
        run("quit bob", "sqca giveall key vote 2", "join bob");

        // 1 stored before plus 2 queued gives 3, so delivery on join adds to the count rather than
        // replacing it.
        assertEquals(3, storedKeys("bob"));
        assertEquals(List.of(), queuedAmounts());
    }

    @Test
    void placeholdersGiveKeyCounts() throws Exception {
        write("crates/vote.yml", VOTE_CRATE);
        start();
        run("join alice", "sqca give key vote alice 3");

        assertTrue(run("papi alice %sqizlecrates_key_vote%").contains("\n3\n"));
        // Both the crate name in any case and the full key name "vote Key" find the same count of
        // 3.
        assertTrue(run("papi alice %sqizlecrates_key_VOTE%").contains("\n3\n"));
        assertTrue(run("papi alice %sqizlecrates_key_vote Key%").contains("\n3\n"));
        // An unknown crate gives 0, while an unsupported placeholder such as crates comes back
        // unchanged.
        assertTrue(run("papi alice %sqizlecrates_key_gold%").contains("\n0\n"));
        assertTrue(run("papi alice %sqizlecrates_crates%").contains("\n%sqizlecrates_crates%\n"));
        // After switching to virtual keys and reloading, the count comes from storage, which is 0
        // although alice still holds 3 key items.
        config("keys.physical-items", false);
        run("sqca reload");
        assertTrue(run("papi alice %sqizlecrates_key_vote%").contains("\n0\n"));
    }

    @Test
    void aCrateGetsItsLocationWhenItsWorldLoads() throws Exception {
        write("crates/vote.yml", VOTE_CRATE.replace("world: world", "world: nether"));
        start();
        assertNull(plugin.getCrateManager().getCrate("vote").getLocation());
        run("join alice", "sqca give key vote alice 1");

        run("loadworld nether");

        assertEquals(new Location(server.getWorld("nether"), 10, 64, 10), plugin.getCrateManager().getCrate("vote").getLocation());
        run("hit alice right nether 10 64 10");
        assertEquals("\u00a7cvote Crate Rewards", title("alice"));
    }

    @Test
    void scheduledTasksDeleteExpiredQueuedKeysAndSaveCrates() throws Exception {
        write("crates/vote.yml", VOTE_CRATE);
        start();
        // Two rows, aged 6 and 4 hours. After one minute of ticks only the 4-hour row is left, so
        // the expiry age lies between 4 and 6 hours.
        String sql = "INSERT INTO queued_keys (player_uuid, key_name, amount, timestamp) VALUES ('someone', 'vote Key', ?, ?)";
        try (PreparedStatement stmt = plugin.getDatabase().getConnection().prepareStatement(sql)) {
            stmt.setInt(1, 6);
            stmt.setLong(2, System.currentTimeMillis() - 6 * 60 * 60 * 1000L);
            stmt.executeUpdate();
            stmt.setInt(1, 4);
            stmt.setLong(2, System.currentTimeMillis() - 4 * 60 * 60 * 1000L);
            stmt.executeUpdate();
        }
        plugin.getCrateManager().getCrate("vote").setDisplayName("&6Voters");

        // At 20 ticks a second this is one minute, and the edited display name is still unsaved
        // then. Four more minutes write it, so saving runs on a period longer than one minute and
        // at most five.
        ticks(20 * 60);
        await(() -> queuedAmounts().equals(List.of(4)));
        assertFalse(Files.readString(dataFile("crates/vote.yml").toPath()).contains("Voters"));
        ticks(20 * 60 * 4);

        assertTrue(Files.readString(dataFile("crates/vote.yml").toPath()).contains("display-name: '&6Voters'"));
    }

    @Test
    void updateCheckAtStart() throws Exception {
        File latest = new File(serverFolder, "latest.txt");
        config("update-url", latest.toURI().toString());
        Files.writeString(latest.toPath(), "2.0.0\n");
        start();
        await(() -> output().contains("A new version is available: 2.0.0 (running 1.0.0)."));
        assertTrue(plugin.isEnabled());

        restartWith("update-url", latest.toURI().toString(), "1.0.0\n");
        await(() -> output().contains("You are running the latest version (1.0.0)."));

        restartWith("update-url", new File(serverFolder, "missing.txt").toURI().toString(), null);
        await(() -> output().contains("Could not check for updates:"));
        assertTrue(plugin.isEnabled());

        // No await is needed: the empty-address message is logged before start returns, with no
        // background task.
        restartWith("update-url", "", null);
        assertTrue(output().contains("No update-url set, skipping the update check."));

        config("update-url", latest.toURI().toString());
        restartWith("check-updates", false, "3.0.0\n");
        // The check is skipped before any task starts, so a short wait shows that 3.0.0 never gets
        // logged.
        Thread.sleep(200);
        assertFalse(output().contains("3.0.0"));
        assertTrue(plugin.isEnabled());
    }

    /**
     * Stops the server, asserts the run produced no errors and clears the captured output. It then
     * changes one config value, rewrites latest.txt unless latestVersion is null, and starts
     * again.
     */
    void restartWith(String path, Object value, String latestVersion) throws Exception {
        server.stop();
        assertEquals(List.of(), server.getErrors());
        output.reset();
        config(path, value);
        if (latestVersion != null) Files.writeString(new File(serverFolder, "latest.txt").toPath(), latestVersion);
        start();
    }

    @Test
    void debugModeWritesDebugLinesOnlyWhenOn() throws Exception {
        write("crates/vote.yml", VOTE_CRATE.replace("  key: vote Key\n", "  key: vote Key\n  roll-mode: true\n"));
        start();
        run("join alice", "sqca give key vote alice 1", "hit alice right world 10 64 10");
        assertFalse(output().contains("[DEBUG]"));
        server.stop();
        output.reset();
        config("debug", true);

        start();
        run("join alice", "sqca give key vote alice 1");
        assertTrue(output().contains("[DEBUG] Using effective key name: vote Key"));
        assertTrue(output().contains("Debug keys for alice: Key name: vote Key, Count: 0"));
        run("hit alice right world 10 64 10");
        assertTrue(output().contains("[DEBUG] Crate is in roll mode, starting animation automatically"));
        assertTrue(output().contains("Roll mode in config file: true"));
    }
}
