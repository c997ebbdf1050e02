/*
 * Runs the /sqca and /sqc subcommands as console, as ops or as plain players, and checks their
 * replies together with what they leave behind: key items, stored counts, queued rows, crate
 * files, open GUIs and tab completions. Tests that set keys.physical-items to false read stored
 * counts, waiting with await before relying on them.
 */
package org.raldenor.sqizlecrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CommandsTest extends StandInTestBase {

    @Test
    void givePhysicalKeysPutsNamedKeyItemsIntoTheInventory() throws Exception {
        write("crates/vote.yml", VOTE_CRATE);
        start();
        run("join alice");

        assertTrue(run("sqca give key vote alice 2").contains("Command processed successfully."));

        // Both keys land as one stack in slot 0, with name and lore colour codes translated; the
        // lore's second line embeds the crate's display name.
        ItemStack key = player("alice").getInventory().getItem(0);
        assertEquals(2, key.getAmount());
        assertEquals("\u00a7evote Key", key.getItemMeta().getDisplayName());
        assertEquals(List.of("\u00a77Use this key to open a", "\u00a77\u00a7cvote Crate\u00a77."), key.getItemMeta().getLore());
        // With the inventory full, the key that does not fit is dropped at alice's feet.
        run("item alice DIRT 2240");
        // alice holds 2 keys and 35 stacks of dirt, so 63 more keys reach 65, and the 1 beyond a
        // full stack of 64 is dropped at 0 64 0.
        assertTrue(run("sqca give key vote alice 63").contains("[world] dropped TRIPWIRE_HOOK x1 at 0 64 0"));
    }

    @Test
    void giveVirtualKeysRaisesTheStoredCount() throws Exception {
        config("keys.physical-items", false);
        write("crates/vote.yml", VOTE_CRATE);
        start();
        run("join alice");

        run("sqca give key vote alice 2", "sqca give key vote alice 3");

        // Stored counts add up, 2 + 3 = 5, and no key item is handed out.
        assertEquals(5, storedKeys("alice"));
        assertEquals(List.of(), keyItems("alice"));
    }

    @Test
    void giveRefusals() throws Exception {
        write("crates/vote.yml", VOTE_CRATE);
        start();
        run("join bob");

        assertTrue(run("as bob sqca give key vote bob 1").contains("No permission!"));
        // Each refusal below changes one argument of a valid give, so each message belongs to that
        // argument alone.
        assertTrue(run("sqca give key vote bob").contains("Usage: /sqca give key <key_name> <player> <amount>"));
        assertTrue(run("sqca give key !! bob 1").contains("Invalid key name!"));
        assertTrue(run("sqca give key vote carol 1").contains("Player not found!"));
        // Amounts from 1 to 1000 pass; 0 and 1001 fall just outside, and a non-number is refused
        // separately.
        assertTrue(run("sqca give key vote bob 0").contains("Amount must be greater than 0!"));
        assertTrue(run("sqca give key vote bob 1001").contains("Amount cannot exceed 1000!"));
        assertTrue(run("sqca give key vote bob many").contains("Invalid amount! Must be a number."));
        assertTrue(run("sqca give key gold bob 1").contains("Crate 'gold' not found!"));
        assertEquals(List.of(), keyItems("bob"));
    }

    @Test
    void giveAllGivesOnlinePlayersAndQueuesOfflinePlayersWhoPlayedBefore() throws Exception {
        write("crates/vote.yml", VOTE_CRATE);
        start();
        // alice stays online; bob joins and quits, so he counts as an offline player who has
        // played before.
        run("join alice", "join bob", "quit bob");

        String reply = run("sqca giveall key vote 2");

        assertTrue(reply.contains("Gave 2 vote Key key(s) to 1 online players"));
        assertTrue(reply.contains("Queued 2 vote Key key(s) for 1 offline players"));
        assertEquals(List.of("2 x \u00a7evote Key"), keyItems("alice"));
        try (ResultSet rs = plugin.getDatabase().getConnection().createStatement()
                .executeQuery("SELECT player_uuid, key_name, amount FROM queued_keys")) {
            assertTrue(rs.next());
            // bob, the second player to join, sits at index 1 of the offline player array.
            assertEquals(server.getOfflinePlayers()[1].getUniqueId().toString(), rs.getString(1));
            assertEquals("vote Key", rs.getString(2));
            assertEquals(2, rs.getInt(3));
            assertFalse(rs.next());
        }        run("item alice DIRT 2240");
        // alice already holds the 2 keys from above, so with the dirt the same overflow of 1
        // occurs through giveall.
        assertTrue(run("sqca giveall key vote 63").contains("[world] dropped TRIPWIRE_HOOK x1"));
    }

    @Test
    void giveAllRefusals() throws Exception {
        write("crates/vote.yml", VOTE_CRATE);
        start();
        run("join bob");

        assertTrue(run("as bob sqca giveall key vote 1").contains("No permission!"));
        assertTrue(run("sqca giveall key vote").contains("Usage: /sqca giveall key <key_name> <amount>"));
        assertTrue(run("sqca giveall key vote lots").contains("Invalid amount!"));
        assertTrue(run("sqca giveall key gold 1").contains("Crate 'gold' not found!"));
        assertEquals(List.of(), keyItems("bob"));
    }

    @Test
    void reloadReadsConfigAndCrateFilesAgain() throws Exception {
        write("crates/vote.yml", VOTE_CRATE);
        start();
        // Both changes are made after start and only reach the plug-in through reload.
        config("keys.name", "&6%key_name% (key)");
        // A crate file may set only the key; its other settings fall back to defaults.
        write("crates/gold.yml", "crate:\n  key: gold Key\n");

        assertTrue(run("sqca reload").contains("Configuration reloaded!"));

        assertEquals("&6%key_name% (key)", plugin.getConfigManager().getSettings().getKeyName());
        assertNotNull(plugin.getCrateManager().getCrate("gold"));
    }

    @Test
    void crateCreateSavesANewCrateAndRefusesAnExistingName() throws Exception {
        start();

        // The create command sets key "gold Key" and display name "&egold Crate", not the Crate
        // constructor's "gold" and "&cgold Crate".
        assertTrue(run("sqca crate create gold").contains("Created crate gold with key gold Key"));
        String file = Files.readString(dataFile("crates/gold.yml").toPath());
        assertTrue(file.contains("key: gold Key"));
        assertTrue(file.contains("display-name: '&egold Crate'"));

        assertTrue(run("sqca crate create gold").contains("Crate gold already exists!"));
        assertTrue(run("sqca crate gold").contains("Usage: /sqca crate create <crate_name>"));
        run("join bob");
        assertTrue(run("as bob sqca crate create silver").contains("No permission!"));
        assertTrue(run("as bob sqca reload").contains("No permission!"));
    }

    @Test
    void editorOpensForPlayersAndRefusesTheConsole() throws Exception {
        write("crates/vote.yml", VOTE_CRATE);
        start();
        // alice is made an op and bob is not, so only alice passes the editor's permission check.
        run("join alice", "op alice", "join bob");

        run("as alice sqca editor");

        assertEquals("Crate Editor", title("alice"));
        assertTrue(run("sqca editor").contains("This command can only be used by players!"));
        assertTrue(run("as bob sqca editor").contains("No permission!"));
    }

    @Test
    void sqcaUsageUnknownSubcommandAndTabCompletion() throws Exception {
        write("crates/vote.yml", VOTE_CRATE);
        start();
        run("join alice");

        assertTrue(run("sqca").contains("Usage: /sqca <give|giveall|reload|crate|editor>"));
        assertTrue(run("sqca open").contains("Unknown subcommand: open"));
        // "g" matches both give names. A trailing space makes an empty last argument, which
        // matches every option for that position.
        assertTrue(run("tab console sqca g").contains("completions: [give, giveall]"));
        assertTrue(run("tab console sqca crate ").contains("completions: [create]"));
        // Crate names come from the loaded crates, here only vote, and player names are filtered
        // by the typed "a".
        assertTrue(run("tab console sqca give key ").contains("completions: [vote]"));
        assertTrue(run("tab console sqca give key vote a").contains("completions: [alice]"));
    }

    @Test
    void cratesListShowsUsableCratesWithKeyCounts() throws Exception {
        write("crates/vote.yml", VOTE_CRATE);
        // vip needs a permission alice lacks at first, so the list leaves it out until it is
        // granted.
        write("crates/vip.yml", "crate:\n  permission: sqizlecrates.crate.vip\n");
        start();
        run("join alice", "sqca give key vote alice 2");

        run("as alice sqc crates");

        assertEquals("\u00a78Available Crates", title("alice"));
        String view = run("view alice");
        // The item line shows slot, material, amount, name and lore joined by " | ", ending with
        // the key name and alice's count of 2.
        assertTrue(view.contains("0 CHEST x1 \"vote Crate\" Click to open this crate |  | Requires: vote Key | You have: 2 keys"));
        assertFalse(view.contains("vip"));
        // open without a crate name shows the same list view, now with vip in it.
        run("close alice", "perm alice sqizlecrates.crate.vip", "as alice sqc open");
        assertTrue(run("view alice").contains("\"vip Crate\""));
    }

    @Test
    void cratesListCountsStoredKeysWithVirtualKeys() throws Exception {
        config("keys.physical-items", false);
        write("crates/vote.yml", VOTE_CRATE);
        start();
        run("join alice", "sqca give key vote alice 1");
        // await holds the test until the stored count is written, before the list reads it.
        await(() -> storedKeys("alice") == 1);

        run("as alice sqc crates");

        assertTrue(run("view alice").contains("You have: 1 key"));
    }

    @Test
    void keysListsStoredKeysOrSaysThereAreNone() throws Exception {
        config("keys.physical-items", false);
        write("crates/vote.yml", VOTE_CRATE);
        start();
        run("join alice");

        assertTrue(run("as alice sqc keys").contains("[alice] [SqizleCrates] You don't have any keys!"));
        run("sqca give key vote alice 4");
        await(() -> storedKeys("alice") == 4);

        assertTrue(run("as alice sqc keys").contains("[alice] ║ vote Key: 4"));
    }

    @Test
    void sqcUsageUnknownSubcommandRefusalsAndTabCompletion() throws Exception {
        start();
        run("join alice");

        assertTrue(run("as alice sqc").contains("Usage: /sqc <crates|open|keys>"));
        assertTrue(run("as alice sqc give").contains("Unknown subcommand: give"));
        assertTrue(run("sqc crates").contains("This command can only be used by players!"));
        assertTrue(run("sqc keys").contains("This command can only be used by players!"));
        assertTrue(run("tab alice sqc ").contains("completions: [crates, open, keys]"));
        assertTrue(run("tab alice sqc k").contains("completions: [keys]"));
    }

    @Test
    void virtualKeysGivenAfterAnOpeningCountFromTheStoredCount() throws Exception {
        config("keys.physical-items", false);
        write("crates/vote.yml", VOTE_CRATE);
        start();
        run("join alice", "sqca give key vote alice 3");
        await(() -> storedKeys("alice") == 3);
        // Opening the crate and the two clicks use one key, so the stored count drops from 3 to 2.
        run("hit alice right world 10 64 10", "click alice 10", "click alice 11");
        assertEquals(2, storedKeys("alice"));

        run("sqca give key vote alice 1");

        await(() -> storedKeys("alice") != 2);
        // 3, not 4, shows that the give added to the stored 2 rather than to the 3 held before the
        // opening.
        assertEquals(3, storedKeys("alice"));
    }
}
