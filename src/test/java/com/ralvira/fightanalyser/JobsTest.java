/*
 * Runs each feature of the mod end to end. Each test types lines through play, advances the client
 * with wait, then checks the action bar, the drawn screen or the newest saved FightRecord. The
 * tests share the tracker and history singletons, so several of them clear the history first. The
 * update check test points a system property at a local file.
 */
package com.ralvira.fightanalyser;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1657;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** One test for each job of the mod, played through the stand-in client. */
class JobsTest extends ModTestBase {

    @Test
    void job01_loadRegistersKeysAndFightCommand() {
        // The bindings register in this order: Y opens the review screen, H toggles the overlay,
        // and R starts or stops a fight.
        assertEquals(List.of(GLFW.GLFW_KEY_Y, GLFW.GLFW_KEY_H, GLFW.GLFW_KEY_R),
                KeyBindingHelper.BINDINGS.stream().map(b -> b.code).toList());
        play("/fight stop");
        assertEquals("§7Fight reset", me().actionBar);
    }

    @Test
    void job02_updateCheckLogsNewerVersionSameVersionOrFailure() throws Exception {
        // Keeps the old setting so the finally block can put it back.
        String setting = System.getProperty("fightanalyser.updateUrl");
        try {
            // Only the first, newest entry is read. Its leading v is dropped, and 1.10.0 beats the
            // installed 1.4.0 because 10 and 4 are compared as numbers.
            assertTrue(updateCheckLog("[{\"version_number\":\"v1.10.0\"},{\"version_number\":\"1.4.0\"}]")
                    .contains("A newer version is out: 1.10.0 (installed 1.4.0)"));
            assertTrue(updateCheckLog("[{\"version_number\":\"1.4.0\"}]").contains("Up to date (1.4.0)"));
            // With no answer the file is missing, so opening the connection throws and the check
            // logs a single warning.
            assertTrue(updateCheckLog(null).contains("WARN ralvira-fightanalyser - Update check failed"));
        } finally {
            System.setProperty("fightanalyser.updateUrl", setting);
        }
    }

    /** Serves the answer (none: the address fails) and returns what the check logged. */
    private static String updateCheckLog(String answer) throws Exception {
        // The answer is served from a local file, and that file's URI becomes the update address.
        Path file = Path.of("versions-answer.json");
        Files.deleteIfExists(file);
        if (answer != null) Files.writeString(file, answer);
        System.setProperty("fightanalyser.updateUrl", file.toUri().toString());
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The assertions look for the logger's lines in this capture of standard error.
        System.setErr(new PrintStream(log, true));
        try {
            ModUpdateChecker.checkAsync();
            // The check runs on its own daemon thread, so this waits up to 250 × 20 ms, five
            // seconds in all, for the first newline in the log.
            for (int i = 0; i < 250 && !log.toString().contains("\n"); i++) Thread.sleep(20);
        } finally {
            System.setErr(err);
        }
        return log.toString();
    }

    @Test
    void job03_startPicksNearestPlayerOrSaysNoneFound() {
        play("/fight start");
        assertEquals("§cNo player found", me().actionBar);
        // Far stands 9 blocks away and Alex 3, so R starts the fight against Alex, the nearest.
        String printed = play("spawn Far 9 0", "spawn Alex 3 0", "key R");
        assertTrue(printed.contains("[action bar] §aFight started vs Alex"), printed);
        assertTrue(CombatTracker.get().isActive());
        play("/fight stop");
    }

    @Test
    void job04_stopByHandSavesTheFight() {
        FightHistory.get().deleteAll();
        // Pressing R while a fight runs stops it, and that stop saves the record.
        play("spawn Alex 3 0", "/fight start", "key R");
        assertEquals("§eFight ended — saved to history", me().actionBar);
        assertEquals(1, FightHistory.get().size());
        assertEquals("Alex", latest().opponentName);
    }

    @Test
    void job05_dyingEndsTheFightAsALoss() {
        // Two ticks after health reaches 0, the fight has ended and been saved as lost.
        play("spawn Alex 3 0", "/fight start", "health me 0", "wait 2");
        assertEquals("§cYou lost. Fight saved.", me().actionBar);
        assertFalse(latest().won);
    }

    @Test
    void job05_opponentDeathSpectatorOrDisappearanceIsAWin() {
        for (String end : new String[] {"health Alex 0", "spectator Alex", "remove Alex"}) {
            // The loop runs inside one test, so each ending needs its own new client.
            freshClient();
            play("spawn Alex 3 0", "/fight start", end, "wait 4");
            // Gone needs four missing ticks before the stop is queued; the others queue it at once.
            assertEquals(end.startsWith("remove"), CombatTracker.get().isActive(), end);
            // This tick runs the queued stop, which saves the fight as won.
            play("wait 1");
            assertEquals("§aYou won! Fight saved.", me().actionBar, end);
            assertTrue(latest().won);
        }
    }

    @Test
    void job06_kitIsDetectedFromTheHotbarAndFrozenDuringAFight() {
        play("spawn Alex 3 0", "hotbar 0 mace", "hotbar 1 iron_spear", "hotbar 2 wind_charge", "wait 1");
        assertEquals("Spearmace", CombatTracker.get().kit);
        // During the fight, the elytra put in slot 1 does not change the detected kit.
        play("/fight start", "hotbar 1 elytra", "wait 1");
        assertEquals("Spearmace", CombatTracker.get().kit);
        play("/fight stop", "wait 1");
        // After the stop the kit is detected again from mace, elytra and wind charge, which gives
        // Mace; the saved record keeps the frozen kit.
        assertEquals("Mace", CombatTracker.get().kit);
        assertEquals("Spearmace", latest().kit);
    }

    @Test
    void job07_offenceCountsHitsMissesCritsAimReachAndDamage() {
        // The first attack, falling and aimed at Alex, is a crit hit, and his health dropping to
        // 14 counts as 6 damage. After 13 ticks, a second attack aimed at nothing is a miss. The
        // third attack hits with only 5 ticks of charge.
        play("spawn Alex 3 0", "hotbar 0 iron_sword", "/fight start", "wait 1", "look Alex", "fall 0.5", "attack",
                "health Alex 14", "wait 1", "fall 0", "look none", "wait 13", "attack", "wait 1",
                // a hit with the attack only partly charged
                "look Alex", "wait 5", "attack", "wait 1", "/fight stop");
        FightRecord f = latest();
        // Of the 3 swings, 2 hit and 3 were aim attempts. Only hits are sorted by cooldown, one
        // perfect and one too early. The miss splits the hits into combos of 1.
        assertEquals(List.of(3, 2, 1, 1, 2, 3, 1, 1), List.of(f.swings, f.hits, f.misses, f.crits, f.aimHits,
                f.aimAttempts, f.cooldownPerfect, f.cooldownTooEarly));
        assertEquals(6f, f.totalDamageDealt);
        assertEquals(3.0, f.avgReach, 1e-6);
        assertEquals(List.of(1, 1f, 1, 1f), List.of(f.bestCombo, f.avgCombo, f.bestCritChain, f.avgCritChain));
    }

    @Test
    void job08_defenceCountsHitsTakenKnockbackJumpResetsAndShieldBreaks() {
        play("spawn Alex 3 0", "/fight start", "wait 1", "velocity 0.4 0", "hurt 3 player", "wait 1", "key SPACE",
                "block me on", "wait 1", "block me off", "hurt 2 player", "wait 1", "/fight stop");
        FightRecord f = latest();
        // The two hurts from a player give 2 hits taken and 3 + 2 = 5 damage. SPACE one tick after
        // the first hurt counts as a jump reset.
        assertEquals(List.of(2, 1, 1, 1, 1), List.of(f.hitsTaken, f.kbTaken, f.jumpResets, f.jumpResetCount, f.shieldReceived));
        assertEquals(5f, f.totalDamageTaken);
    }

    @Test
    void job08_axeDisablesShieldAndSwordHitsInTheWindowCount() {
        // The axe hit on Alex's raised shield disables it, and the sword hit 13 ticks later still
        // falls inside the disable window.
        play("spawn Alex 3 0", "hotbar 0 iron_axe", "hotbar 1 iron_sword", "/fight start", "block Alex on", "wait 1",
                "look Alex", "attack", "block Alex off", "wait 1", "select 1", "wait 13", "attack", "wait 1", "/fight stop");
        FightRecord f = latest();
        assertEquals(List.of(1, 1, 1), List.of(f.shieldDisables, f.shieldAttempts, f.disableWindowHits));
        play("key Y");
        List<String> drawn = render();
        // The screen shows disables over attempts under Stuns, here 1/1.
        assertEquals("1/1 (100%)", drawn.get(drawn.indexOf("Stuns") + 1));
        play("key ESCAPE");
    }

    @Test
    void job09_overflickIsAMissAfterASmallYawFlipAcrossTheTarget() {
        // Alex stands straight ahead, and yaw 5 then -5 flips across him; the next attack, aimed
        // at nothing, is counted as the overflick.
        play("spawn Alex 0 3", "hotbar 0 iron_sword", "/fight start", "look Alex", "yaw 5", "wait 1", "yaw -5", "wait 1",
                "look none", "attack", "wait 1", "/fight stop");
        assertEquals(1, latest().overflicks);
    }

    @Test
    void job10_maceAndSpearPlay() {
        play("spawn Alex 3 0", "hotbar 0 mace", "hotbar 1 iron_spear", "hotbar 2 wind_charge", "hotbar 3 iron_axe",
                "/fight start", "look Alex", "select 1", "attack",
                // snap to the spear while moving fast, then smash with the mace
                "velocity 0.4 0", "select 0", "wait 1", "select 1", "wait 1", "select 0", "fall 3", "attack", "fall 0",
                // disable the shield with the axe, then smash again for a stun-slam
                "select 3", "block Alex on", "wait 1", "attack", "block Alex off", "wait 1", "select 0", "fall 3", "attack",
                "/fight stop");
        FightRecord f = latest();
        // Both mace smashes hit. The second one comes after the axe disabled Alex's shield, so it
        // also counts as a stun-slam.
        assertEquals(List.of(1, 1, 2, 2, 1), List.of(f.spearHits, f.lungeSwaps, f.maceSwings, f.smashHits, f.stunSlams));
        assertEquals(2, f.lungeSwapHits);
    }

    @Test
    void job11_cartDetonationsByBowAndCrossbow() {
        play("spawn Alex 3 0", "hotbar 0 tnt_minecart", "hotbar 1 bow", "hotbar 2 crossbow", "wait 1", "/fight start",
                // the cart's entity arrives a tick after the placement and is shot 10 ticks later
                "select 1", "wait 1", "cart 3 0", "wait 10", "remove cart", "wait 1",
                // an instacart, then a crossbow cart that never shows up: a miss after 40 ticks
                "select 0", "wait 1", "cart 3 0", "select 1", "wait 1", "remove cart", "wait 1",
                "select 0", "wait 1", "select 2", "wait 41",
                "select 0", "wait 1", "cart 3 0", "select 1", "wait 1", "hurt 4 explosion", "wait 1", "/fight stop");
        FightRecord f = latest();
        // Three carts go off with the bow selected and one with the crossbow, which counts even
        // though its entity never appears. The explosion hurt adds one self-damage.
        assertEquals(List.of(4, 3, 1, 2, 1), List.of(f.cartsDetonated, f.bowCartsDetonated, f.xbowCartsDetonated,
                f.cartHits, f.selfDamageCount));
        assertTrue(f.bowDetonateMs >= 500, "the tracked cart is timed from placement");
    }

    @Test
    void job12_damageBarShowsDealtAndTaken() {
        play("spawn Alex 3 0", "hotbar 0 iron_sword", "/fight start", "wait 1", "look Alex", "attack",
                "health Alex 15", "hurt 3 player", "wait 1");
        // Alex dropping to 15 shows as 5 dealt, before the player label, and the hurt of 3 shows
        // as taken, after Alex.
        assertEquals("§f(5) §9Player §f- §cAlex §f(3)", me().actionBar);
        play("/fight stop");
    }

    @Test
    void job13_historySurvivesARestart() throws Exception {
        play("spawn Alex 3 0", "/fight start", "/fight stop");
        Path file = FabricLoader.getInstance().getConfigDir().resolve("fightanalyser_history.json");
        assertTrue(Files.exists(file));
        FightHistory reloaded = reloadedHistory();
        assertEquals(FightHistory.get().size(), reloaded.size());
        assertEquals("Alex", reloaded.get(0).opponentName);
        // The JSON is cut off, so it cannot be parsed.
        Files.writeString(file, "[{\"opponentName\":\"Alex\"");
        assertEquals(0, reloadedHistory().size(), "a half-written file starts an empty history");
    }

    @Test
    void job14_reviewScreenShowsTheLatestFightAndEscapeCloses() {
        FightHistory.get().deleteAll();
        play("key Y");
        assertTrue(render().contains("§7No fights recorded yet."));
        play("key ESCAPE", "spawn Alex 3 0", "/fight start", "/fight stop", "key Y");
        List<String> drawn = render();
        assertTrue(drawn.containsAll(List.of("OFFENSE", "DEFENSE", "GENERAL", "Alex", "Fight 1 of 1   (1 = Latest,  1 = Oldest)")), drawn.toString());
        play("key ESCAPE");
        assertNull(Main.client.field_1755);
    }

    @Test
    void job15_debugOverlayTogglesAndShowsTheFight() {
        play("spawn Alex 3 0", "key H", "/fight start");
        List<String> drawn = render();
        // With the overlay on, starting a fight shows the opponent, the ACTIVE state and a feed
        // entry.
        assertTrue(drawn.containsAll(List.of("§7Opponent: §fAlex", "§7State:    §fACTIVE", "Fight started vs Alex")), drawn.toString());
        play("/fight stop", "key H");
        // A second H hides the overlay, and with no screen open nothing at all is drawn.
        assertTrue(render().isEmpty());
    }
}
