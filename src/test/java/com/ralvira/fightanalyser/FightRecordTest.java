/*
 * Builds FightRecord snapshots from the shared tracker and checks the derived rates, averages and
 * formatted text. This covers the guards for zero counts and the edges of the rating bands.
 */
package com.ralvira.fightanalyser;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class FightRecordTest extends ModTestBase {

    private final CombatTracker t = CombatTracker.get();

    @Test
    void emptyFightGuardsEveryDivision() {
        FightRecord f = new FightRecord(t);
        // A reset tracker has every divisor at 0, and each ratio gives 0.
        assertEquals(List.of(0, 0, 0, 0, 0, 0, 0), List.of(f.getHitAcc(), f.getAimAcc(), f.getCritRate(), f.getShieldAcc(),
                f.getCartAcc(), f.getSmashAcc(), f.getLungeAcc()));
        assertEquals(List.of("No data", "0", "0", "—", "—", "—", "0s", "0.0"), List.of(f.formatCooldownAvg(), f.formatDps(),
                f.formatHitsPerSecond(), f.formatAvgJumpResetMs(), f.formatBowCartAvg(), f.formatXbowCartAvg(),
                f.formatDuration(), String.valueOf(f.avgReach)));
        assertNotEquals("??:??", f.formatTimestamp());
    }

    @Test
    void percentagesAndAveragesTruncate() {
        t.swings = 3; t.hits = 2; t.crits = 1;
        t.cooldownPerfect = 7; t.cooldownTooEarly = 2;
        t.shieldDisables = 2; t.shieldAttempts = 3;
        t.lungeSwaps = 3; t.lungeSwapHits = 1;
        t.maceSwings = 3; t.smashHits = 1;
        t.bowCartsDetonated = 3; t.bowDetonateMs = 1000;
        t.reachHits = 2; t.reachTotal = 5.5;
        FightRecord f = new FightRecord(t);
        // Percentages truncate: 2 of 3 swings hit is 66, 1 crit in 2 hits is 50, shields 2 of 3 is
        // 66, and lunge and smash at 1 of 3 are 33 each.
        assertEquals(List.of(66, 50, 66, 33, 33), List.of(f.getHitAcc(), f.getCritRate(), f.getShieldAcc(), f.getLungeAcc(),
                f.getSmashAcc()));
        // 7 perfect out of 7 + 2 timed hits is 77%.
        assertEquals("77% perfect — Good", f.formatCooldownAvg());
        // 1000 ms over 3 bow carts truncates to 333.
        assertEquals("333ms", f.formatBowCartAvg());
        // 5.5 total reach over 2 reach hits gives 2.75.
        assertEquals(2.75, f.avgReach);
        f.cooldownPerfect = 4;
        // With 4 perfect the share is 4 of 6, which is 66%, and the rating drops to Needs Work.
        assertEquals("66% perfect — Needs Work", f.formatCooldownAvg());
    }

    @Test
    void jumpResetBandsIncludeTheirUpperBound() {
        String[] expected = {"150ms (GREAT)", "151ms (Good)", "250ms (Good)", "400ms (Okay)", "401ms (Bad)"};
        long[] totals = {150, 151, 250, 400, 401};
        for (int i = 0; i < totals.length; i++) {
            // Twice the total over a count of 2 gives the wanted average exactly. The bands end at
            // 150, 250 and 400, each bound included.
            t.jumpResetTotalMs = totals[i] * 2;
            t.jumpResetCount = 2;
            assertEquals(expected[i], new FightRecord(t).formatAvgJumpResetMs());
        }
    }

    @Test
    void wholeNumbersShowWithoutDecimals() {
        FightRecord f = new FightRecord(t);
        f.durationSeconds = 2;
        f.totalDamageDealt = 24;
        f.hitsTaken = 5;
        f.avgCombo = 3;
        f.avgCritChain = 1.25f;
        // 24 damage over 2 s gives 12, 5 hits taken over 2 s give 2.5, and 1.25 is shown with one
        // decimal.
        assertEquals(List.of("12", "2.5", "3", "1.3"), List.of(f.formatDps(), f.formatHitsPerSecond(), f.formatAvgCombo(),
                f.formatAvgCritChain()));
        f.durationSeconds = 125;
        assertEquals("2m 5s", f.formatDuration());
    }
}
