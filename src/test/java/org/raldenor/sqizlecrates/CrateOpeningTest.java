/*
 * Drives the plug-in through console lines on a StandInServer: alice joins, gets vote keys, hits
 * the crate block at world 10 64 10 and clicks slots. Each test then checks the open title, the
 * printed output, her TRIPWIRE_HOOK key items or her stored key count. Crate files are written
 * before start, and later changes take effect only through sqca reload. A screen that reopens
 * after a close or a return appears a tick later, so those steps call ticks before the title is
 * checked.
 */
package org.raldenor.sqizlecrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CrateOpeningTest extends StandInTestBase {

    /**
     * Title of the vote crate's reward screen as the player sees it, with the section-sign colour
     * code in front; the preview and confirm screens have their own titles.
     */
    static final String CRATE_TITLE = "\u00a7cvote Crate Rewards";
    static final String CONFIRM_TITLE = "\u00a78Confirm Reward Selection";

    /**
     * Crate files are written before start so that the plug-in loads them, and the key is given
     * after alice joins. A count of 0 still runs the give command; the refusal test relies on
     * that.
     */
    void startWithKeys(String crate, int keys) throws Exception {
        write("crates/vote.yml", crate);
        start();
        run("join alice", "sqca give key vote alice " + keys);
    }

    @Test
    void leftClickShowsThePreviewWhereClicksDoNothing() throws Exception {
        startWithKeys(VOTE_CRATE, 1);

        // Left click on the block at the crate's location from VOTE_CRATE.
        run("hit alice left world 10 64 10");

        assertEquals("\u00a78Preview: \u00a7cvote Crate Rewards", title("alice"));
        String view = run("view alice");
        // The view line reads slot, material, xamount, quoted name, then lore lines joined by " |
        // ". The preview appends its two notice lines after the reward's own lore.
        assertTrue(view.contains("10 DIAMOND x3 \"Shiny\" Three diamonds |  | This is just a preview. | Use a key to open this crate."));
        assertTrue(view.contains("12 PAPER x1 \"Money\"  | This is just a preview."));
        assertTrue(run("click alice 10").contains("(cancelled)"));
        // The preview took no key: she still holds the one she was given.
        assertEquals(List.of("1 x \u00a7evote Key"), keyItems("alice"));
    }

    @Test
    void rightClickTakesOneKeyItemAndOpensTheCrate() throws Exception {
        startWithKeys(VOTE_CRATE, 2);

        String said = run("hit alice right world 10 64 10");

        assertTrue(said.contains("[alice] sound BLOCK_ENDER_CHEST_OPEN"));
        assertEquals(CRATE_TITLE, title("alice"));
        // Of the two keys given, one item is left.
        assertEquals(List.of("1 x \u00a7evote Key"), keyItems("alice"));
    }

    @Test
    void rightClickTakesOneStoredKeyWithVirtualKeys() throws Exception {
        config("keys.physical-items", false);
        startWithKeys(VOTE_CRATE, 1);
        // A stored key is written on a database thread, so the count is polled until the give
        // lands.
        await(() -> storedKeys("alice") == 1);

        run("hit alice right world 10 64 10");

        assertEquals(CRATE_TITLE, title("alice"));
        assertEquals(0, storedKeys("alice"));
    }

    @Test
    void rightClickRefusals() throws Exception {
        // vip needs a permission alice lacks, and empty has a key but no rewards section. The two
        // crates sit at 1 64 1 and 2 64 2.
        write("crates/vip.yml", "crate:\n  permission: sqizlecrates.crate.vip\n  location: {world: world, x: 1.0, y: 64.0, z: 1.0}\n");
        write("crates/empty.yml", "crate:\n  key: vote Key\n  location: {world: world, x: 2.0, y: 64.0, z: 2.0}\n");
        // Zero keys, so vote at 10 64 10 is refused for the key.
        startWithKeys(VOTE_CRATE, 0);

        String said = run("hit alice right world 1 64 1");
        assertTrue(said.contains("You don't have permission to use this crate!"));
        assertTrue(said.contains("[alice] sound ENTITY_VILLAGER_NO"));
        said = run("hit alice right world 10 64 10");
        assertTrue(said.contains("You need a vote Key to open this crate!"));
        assertTrue(said.contains("[alice] sound ENTITY_VILLAGER_NO"));
        // empty uses the same vote Key, so with one key in hand the refusal comes from the missing
        // rewards.
        run("sqca give key vote alice 1");
        said = run("hit alice right world 2 64 2");
        assertTrue(said.contains("This crate has no rewards!"));
        assertTrue(said.contains("[alice] sound ENTITY_VILLAGER_NO"));
        run("as alice sqc crates");
        // The test asks the crate list whether slot 0 holds empty and otherwise clicks slot 1.
        int emptySlot = "empty".equals(plugin.getCrateListGui().getCrateNameFromSlot(player("alice").getUniqueId(), 0)) ? 0 : 1;
        assertTrue(run("click alice " + emptySlot).contains("This crate has no rewards!"));
        run("close alice");
        // None of the refusals took the key item.
        assertEquals(List.of("1 x \u00a7evote Key"), keyItems("alice"));
        // With physical keys off after reload, the key item she holds does not count and her
        // stored count is zero, so vote is refused.
        config("keys.physical-items", false);
        run("sqca reload");
        said = run("hit alice right world 10 64 10");
        assertTrue(said.contains("You need a vote Key to open this crate!"));
        assertTrue(said.contains("[alice] sound ENTITY_VILLAGER_NO"));
        // "Crafting" means no screen was opened by the refusal.
        assertEquals("Crafting", title("alice"));
    }

    @Test
    void clickInTheCrateListChecksTheKeyAndOpensTheCrate() throws Exception {
        startWithKeys(VOTE_CRATE, 0);
        run("as alice sqc crates");
        // vote is the only crate, so it fills slot 0 of the list.
        assertTrue(run("click alice 0").contains("You need a vote Key to open this crate!"));
        run("close alice", "sqca give key vote alice 1", "as alice sqc crates");

        String said = run("click alice 0");

        assertTrue(said.contains("[alice] sound BLOCK_ENDER_CHEST_OPEN"));
        assertEquals(CRATE_TITLE, title("alice"));
        // The list's click consumed her single key item.
        assertEquals(List.of(), keyItems("alice"));
    }

    @Test
    void confirmGivesTheItemRewardAndReturnGoesBackToTheCrate() throws Exception {
        startWithKeys(VOTE_CRATE, 1);
        // Slot 10 is the diamond reward and opens the confirmation.
        run("hit alice right world 10 64 10", "click alice 10");
        assertEquals(CONFIRM_TITLE, title("alice"));
        // Slot 15 of the confirmation goes back, and the crate reopens on the next tick.
        run("click alice 15");
        ticks(1);
        assertEquals(CRATE_TITLE, title("alice"));
        run("click alice 10");

        // Slot 11 of the confirmation claims the selected reward.
        String said = run("click alice 11");

        assertTrue(said.contains("[alice] sound ENTITY_ENDER_DRAGON_GROWL"));
        assertTrue(said.contains("[alice] [SqizleCrates] You received a reward: Shiny"));
        // The reward lands in her first free slot, 0. The amount 3 comes from give.item, and the
        // name and lore come from display with & turned into the section sign.
        ItemStack reward = player("alice").getInventory().getItem(0);
        assertEquals(3, reward.getAmount());
        assertEquals("\u00a7bShiny", reward.getItemMeta().getDisplayName());
        assertEquals(List.of("\u00a77Three diamonds"), reward.getItemMeta().getLore());
        assertEquals("Crafting", title("alice"));
    }

    @Test
    void confirmRunsTheCommandRewardAsConsole() throws Exception {
        startWithKeys(VOTE_CRATE, 1);
        run("hit alice right world 10 64 10", "click alice 12");

        String said = run("click alice 11");

        // %player% in the command becomes alice before the console runs it.
        assertTrue(said.contains("[server] dispatched: eco give alice 100"));
        assertTrue(said.contains("You received a reward: Money"));
    }

    @Test
    void rollModeSpinsThenConfirmsAndRerollsSpendThePlayersChances() throws Exception {
        // Adds roll-mode under the key line. Three keys cover the three openings below.
        startWithKeys(VOTE_CRATE.replace("  key: vote Key\n", "  key: vote Key\n  roll-mode: true\n"), 3);
        run("hit alice right world 10 64 10");
        // After 100 ticks the reel still shows the crate title; by 145 it has stopped on the
        // confirmation.
        ticks(100);
        assertEquals(CRATE_TITLE, title("alice"));
        ticks(45);
        assertEquals(CONFIRM_TITLE, title("alice"));
        assertTrue(run("view alice").contains("15 ENDER_EYE x1 \"Reroll\" Click to reroll for a different reward | Reroll chances: 1"));

        run("click alice 15");

        assertEquals(CRATE_TITLE, title("alice"));
        // The reroll spent the player's chance; the crate's configured count stays 1.
        assertEquals(1, plugin.getCrateManager().getCrate("vote").getRerollChances());
        // After the second spin she has no chances left, so slot 15 shows a BARRIER.
        ticks(145);
        assertTrue(run("view alice").contains("15 BARRIER x1 \"No Rerolls Left\""));
        assertTrue(run("click alice 15").contains("You don't have any reroll chances left!"));
        // The crate is no longer open: a click in another screen starts no spin.
        run("op alice", "as alice sqca editor", "click alice 0");
        assertEquals("Crate Editor", title("alice"));
        // The second opening uses her second key and gives her a fresh chance, as the view below
        // shows.
        run("close alice", "hit alice right world 10 64 10");
        ticks(145);
        assertTrue(run("view alice").contains("Reroll chances: 1"));
        // So does closing the reel mid-spin.
        run("click alice 11", "hit alice right world 10 64 10", "close alice", "as alice sqca editor", "click alice 0");
        assertEquals("Crate Editor", title("alice"));
    }

    @Test
    void closingTheCrateGivesTheKeyItemBackAndClosingTheConfirmationReopensTheCrate() throws Exception {
        startWithKeys(VOTE_CRATE, 1);
        // Closing the confirmation reopens the crate on the next tick, with the key still held by
        // the opening.
        run("hit alice right world 10 64 10", "click alice 10", "close alice");
        ticks(1);
        assertEquals(CRATE_TITLE, title("alice"));

        String said = run("close alice");

        // Closing the crate itself hands back the key item.
        assertTrue(said.contains("You closed the crate without selecting a reward. Your key has been returned."));
        assertEquals(List.of("1 x \u00a7evote Key"), keyItems("alice"));
    }

    @Test
    void closingTheCrateGivesTheStoredKeyBackWithVirtualKeys() throws Exception {
        config("keys.physical-items", false);
        startWithKeys(VOTE_CRATE, 1);
        await(() -> storedKeys("alice") == 1);
        run("hit alice right world 10 64 10");

        run("close alice");

        assertEquals(1, storedKeys("alice"));
    }

    @Test
    void aCrateOpenedAfterAClaimStillGivesTheKeyBackOnClose() throws Exception {
        startWithKeys(VOTE_CRATE, 2);
        // The first opening is claimed with slot 11, using one of two keys; the second opening
        // holds the other.
        run("hit alice right world 10 64 10", "click alice 10", "click alice 11");
        run("hit alice right world 10 64 10");

        assertTrue(run("close alice").contains("Your key has been returned."));

        // Only the claimed key is gone.
        assertEquals(List.of("1 x \u00a7evote Key"), keyItems("alice"));
        run("as alice sqc crates");
        // Closing the crate list returns nothing.
        assertFalse(run("close alice").contains("Your key has been returned."));
    }
}
