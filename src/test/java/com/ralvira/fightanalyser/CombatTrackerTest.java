/*
 * Drives the shared CombatTracker from CombatTracker.get() through its event methods, then checks
 * its public counters and averages. Each test starts from the reset tracker that ModTestBase
 * leaves. Some tests set the state or timestamps by hand to reach a case, and the overflick tests
 * spawn a player to act as the target.
 */
package com.ralvira.fightanalyser;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class CombatTrackerTest extends ModTestBase {

    private final CombatTracker t = CombatTracker.get();

    @Test
    void combosCloseOnMissOrFlushAndAverageOnlyClosedOnes() {
        for (int i = 0; i < 4; i++) t.onHit(false);
        t.onSwing();
        t.onHit(true);
        t.onHit(false);
        // The miss from onSwing closed the combo of 4. The two hits after it are still an open
        // combo, so only 4 is averaged.
        assertEquals(4f, t.getAvgCombo());
        t.flushCombo();
        // Seven swings means each onHit also counts a swing, six in all, plus the one onSwing,
        // which is the only miss.
        assertEquals(List.of(7, 6, 1, 4, 1), List.of(t.swings, t.hits, t.misses, t.bestCombo, t.crits));
        // Flushing closes the open combo of 2, so the average becomes (4 + 2) / 2 = 3.
        assertEquals(3f, t.getAvgCombo());
        t.onHitTaken(false);
        assertEquals(2, t.comboCount, "a hit taken with no running combo closes nothing");
    }

    @Test
    void critChainsAverageFinishedChainsOnly() {
        // These results form chains of 3, 1 and 1. The last chain is still open, so only (3 + 1) /
        // 2 = 2 is averaged.
        for (boolean crit : new boolean[] {true, true, true, false, false, true, false, true}) t.onCritResult(crit);
        assertEquals(3, t.bestCritChain);
        assertEquals(2f, t.getAvgCritChain());
    }

    @Test
    void cooldownBucketsSplitAtNinetyPercentAndFull() {
        // 0.89 is too early, 0.9 and 1.0 both count as perfect, and only 1.01 is late.
        for (float cooldown : new float[] {0.89f, 0.9f, 1.0f, 1.01f}) t.onCooldownHit(cooldown);
        assertEquals(List.of(1, 2, 1), List.of(t.cooldownTooEarly, t.cooldownPerfect, t.cooldownLate));
    }

    @Test
    void knockbackCountsOnlyDuringAnActiveFight() {
        t.onKnockbackReceived();
        assertEquals(List.of(0, -1), List.of(t.kbTaken, t.kbTicksAgo));
        t.state = CombatTracker.FightState.ACTIVE;
        t.onKnockbackReceived();
        assertEquals(List.of(1, 0), List.of(t.kbTaken, t.kbTicksAgo));
        t.reset();
    }

    /** Aims at Alex, straight ahead along +Z, with each yaw in turn (null: nothing under the crosshair). */
    private boolean flicks(Float... yaws) {
        play("spawn Alex 0 3");
        class_1657 alex = Main.client.field_1687.players.get(1);
        // A first tick with no target clears any error left over from the previous call.
        t.tickOverflick(me(), null, 0, 0);
        for (Float yaw : yaws) t.tickOverflick(me(), yaw == null ? null : alex, yaw == null ? 0 : yaw, 0);
        return t.consumeOverflick();
    }

    @Test
    void overflickNeedsASignFlipWithBothErrorsUnder15Degrees() {
        assertTrue(flicks(5f, -5f));
        assertFalse(t.consumeOverflick(), "one flag is consumed once");
        assertFalse(flicks(20f, -5f), "an error of 20 degrees is no overflick");
        assertFalse(flicks(5f, null, -5f), "losing the target forgets the last error");
        assertTrue(flicks(355f, 5f), "a yaw of 355 degrees is wrapped to 5 degrees off");
    }

    @Test
    void durationRunsWhileActiveAndStopsAtTheEnd() {
        assertEquals(0, t.getDurationSeconds());
        // 1999 ms truncates to 1 whole second.
        t.fightStartMs = System.currentTimeMillis() - 1999;
        t.state = CombatTracker.FightState.ACTIVE;
        assertEquals(1, t.getDurationSeconds());
        t.state = CombatTracker.FightState.ENDED;
        // Once the state is ENDED, the duration comes from fightEndMs instead of the clock.
        t.fightEndMs = t.fightStartMs + 125_000;
        assertEquals(125, t.getDurationSeconds());
    }

    @Test
    void cartDetonationsSplitIntoBowAndCrossbow() {
        // By the counts, a true first argument marks a crossbow detonation and a true last
        // argument a hit.
        t.onCartDetonated(true, 0, true);
        t.onCartDetonated(false, System.currentTimeMillis() - 100, false);
        t.onCartDetonated(false, 0, true);
        assertEquals(t.cartsDetonated, t.bowCartsDetonated + t.xbowCartsDetonated);
        assertEquals(List.of(3, 2, 1, 2), List.of(t.cartsDetonated, t.bowCartsDetonated, t.xbowCartsDetonated, t.cartHits));
        // A start time of 0 adds no time, so the crossbow total stays 0.
        assertEquals(0, t.xbowDetonateMs);
        assertTrue(t.bowDetonateMs >= 100 && t.totalDetonateMs == t.bowDetonateMs);
    }

    @Test
    void resetClearsTheFightAndTheHiddenChainAndOverflickState() {
        play("spawn Alex 0 3");
        class_1657 alex = Main.client.field_1687.players.get(1);
        t.state = CombatTracker.FightState.ACTIVE;
        t.onHit(true);
        t.onCritResult(true);
        t.onCritResult(false);
        t.tickOverflick(me(), alex, 5, 0);
        t.tickOverflick(me(), alex, -5, 0);
        t.reset();
        assertEquals(CombatTracker.FightState.IDLE, t.state);
        assertEquals(List.of(0, 0, 0, -1), List.of(t.hits, t.crits, t.bestCritChain, t.kbTicksAgo));
        assertEquals(0f, t.getAvgCritChain());
        assertFalse(t.consumeOverflick());
    }
}
