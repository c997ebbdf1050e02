/*
 * Tests the admin editor reached by sqca editor as an op: the crate list, a crate's settings
 * screen, the reward editor and location setting. Each action is checked through the output, the
 * title, the crate's YAML file read back from disk, or the crate manager's live Crate. Raw slot
 * numbers past a screen's own size address alice's inventory, so the same number means different
 * things per screen.
 */
package org.raldenor.sqizlecrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;
import org.raldenor.sqizlecrates.crate.Crate;

class EditorTest extends StandInTestBase {

    /**
     * Reads the saved crate YAML as text, so the tests can check that each edit was written to
     * disk at once.
     */
    String crateFile(String name) throws Exception {
        return Files.readString(dataFile("crates/" + name + ".yml").toPath());
    }

    /**
     * Alice, an op, in the Crate Settings of crate vote.
     */
    void openSettings() throws Exception {
        write("crates/vote.yml", VOTE_CRATE);
        start();
        // Slot 10 of the editor holds vote, the only crate, and opens its settings.
        run("join alice", "op alice", "as alice sqca editor", "click alice 10");
    }

    @Test
    void crateEditorShowsACrateAtSlotTenAndOpensItsSettings() throws Exception {
        write("crates/vote.yml", VOTE_CRATE);
        start();
        run("join alice", "op alice", "as alice sqca editor");
        assertTrue(run("view alice").contains("10 CHEST x1 \"vote Crate\" Click to edit"));
        // Raw slots 37 and 59 are slots 10 and 14 of alice's own inventory under the editor and the settings.
        run("item alice DIRT 960", "click alice 37");
        // Clicking her own inventory under the editor leaves the editor open.
        assertEquals("Crate Editor", title("alice"));

        run("click alice 10");

        assertEquals("Crate Settings: vote", title("alice"));
        run("click alice 59");
        assertEquals("Crate Settings: vote", title("alice"));
        // A drag over top slot 20 and her slot 59 is cancelled as a whole.
        assertTrue(run("drag alice 20 59").contains("(cancelled)"));
    }

    @Test
    void settingsToggleKeyRequirementPermissionAndMode() throws Exception {
        openSettings();

        // Slot 11 flips key-required and saves the file straight away.
        assertTrue(run("click alice 11").contains("Key requirement disabled for crate vote"));
        assertTrue(crateFile("vote").contains("key-required: false"));
        assertTrue(run("view alice").contains("11 TRIPWIRE_HOOK x1 \"Key Requirements\" Disabled | Click to toggle"));
        // The first click sets sqizlecrates.crate.<name>; the second clears it to an empty string.
        assertTrue(run("click alice 12").contains("Permission set to: sqizlecrates.crate.vote"));
        assertTrue(crateFile("vote").contains("permission: sqizlecrates.crate.vote"));
        assertTrue(run("click alice 12").contains("Permission requirement removed."));
        assertTrue(crateFile("vote").contains("permission: ''"));
        run("click alice 16");
        assertTrue(crateFile("vote").contains("roll-mode: true"));
        assertTrue(run("view alice").contains("16 HOPPER x1 \"Reward Selection Mode\" Roll"));
        assertEquals("Crate Settings: vote", title("alice"));
    }

    @Test
    void setLocationTakesTheNextRightClickedBlockButNotAnotherCratesBlock() throws Exception {
        openSettings();

        // The screen closes, and the next right-clicked block becomes the location.
        assertTrue(run("click alice 13").contains("Right-click a block to set the crate location."));
        assertEquals("Crafting", title("alice"));
        // gold is reloaded so that its block at 5 64 5 counts as taken.
        write("crates/gold.yml", "crate:\n  location: {world: world, x: 5.0, y: 64.0, z: 5.0}\n");
        run("sqca reload");
        assertTrue(run("hit alice right world 5 64 5").contains("This block is already set as a crate location!"));
        assertTrue(run("hit alice right world 20 70 -3 STONE").contains("Crate location set successfully."));

        Crate crate = plugin.getCrateManager().getCrate("vote");
        assertEquals(new Location(server.getWorld("world"), 20, 70, -3), crate.getLocation());
        assertTrue(crateFile("vote").contains("x: 20.0"));
        // Only one click is taken: later right-clicks set nothing.
        assertFalse(run("hit alice right world 30 70 -3").contains("Crate location set"));
    }

    @Test
    void removeCrateDeletesItAndReopensTheEditor() throws Exception {
        openSettings();

        assertTrue(run("click alice 14").contains("Crate vote removed!"));

        // Removal resets the crate's stored key count of online players, off the main thread.
        await(() -> numbers("SELECT COUNT(*) FROM keys").equals(List.of(1)));
        assertFalse(dataFile("crates/vote.yml").exists());
        assertNull(plugin.getCrateManager().getCrate("vote"));
        assertEquals("Crate Editor", title("alice"));
    }

    @Test
    void rewardEditorAddsInventoryItemsRemovesRewardsAndBlocksDrags() throws Exception {
        openSettings();
        // The key item she receives is what becomes the new reward.
        run("sqca give key vote alice 1");
        run("click alice 15");
        assertEquals("vote Crate Rewards", title("alice"));

        // Raw slot 45 is her own first slot, holding the key. It is added at slot 11, the first
        // free slot after the diamonds at 10, since money holds 12.
        assertTrue(run("click alice 45").contains("Added new reward to crate vote"));

        assertTrue(run("view alice").contains("11 TRIPWIRE_HOOK x1 \"vote Key\" Use this key to open a | vote Crate."));
        assertTrue(crateFile("vote").contains("slot: 11"));
        // Top slots cannot be clicked, and drags that touch them are cancelled. A drag inside her
        // own inventory at 46 and 47 goes through.
        assertTrue(run("click alice 40").contains("(cancelled)"));
        assertTrue(run("drag alice 11 50").contains("(cancelled)"));
        assertFalse(run("drag alice 46 47").contains("(cancelled)"));
        assertTrue(run("click alice 12 shift right").contains("Removed reward from slot 12"));
        assertFalse(crateFile("vote").contains("money"));
        // Left are the diamonds and the new key reward.
        assertEquals(2, plugin.getCrateManager().getCrate("vote").getRewards().size());
    }

    @Test
    void editedCrateOpensWithItsNewSettingsAndRewardsAfterReload() throws Exception {
        openSettings();
        // Turns the key requirement off, adds five gold ingots as a reward from her first slot,
        // and closes.
        run("click alice 11", "item alice GOLD_INGOT 5", "click alice 15", "click alice 45", "close alice");

        // The reload rebuilds the crate from the saved file, and opening needs no key now.
        run("sqca reload", "hit alice right world 10 64 10");

        assertEquals("\u00a7cvote Crate Rewards", title("alice"));
        // With no display name given, the reward shows its material name.
        assertTrue(run("view alice").contains("11 GOLD_INGOT x5 \"GOLD_INGOT\""));
    }
}
