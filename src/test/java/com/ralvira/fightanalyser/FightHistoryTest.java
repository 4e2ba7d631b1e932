/*
 * Checks the fight history's limit of 50, its newest-first order, that it is saved and reloaded,
 * and that out-of-range indexes change nothing.
 */
package com.ralvira.fightanalyser;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FightHistoryTest extends ModTestBase {

    private final FightHistory history = FightHistory.get();

    private void addFight(String opponent) {
        CombatTracker.get().opponentName = opponent;
        // Each record is taken from the tracker's current state, so only the opponent name differs
        // between records.
        history.add(new FightRecord(CombatTracker.get()));
    }

    @Test
    void keepsTheNewest50FirstAndDropsTheOldest() throws Exception {
        history.deleteAll();
        // This adds 51 fights, P0 to P50; the limit of 50 drops P0, the oldest.
        for (int i = 0; i <= 50; i++) addFight("P" + i);
        assertEquals(50, history.size());
        assertEquals("P50", history.get(0).opponentName);
        assertEquals("P1", history.get(49).opponentName);

        FightHistory reloaded = reloadedHistory();
        assertEquals(50, reloaded.size());
        assertEquals("P50", reloaded.get(0).opponentName);
        assertEquals(history.get(0).endedAtMs, reloaded.get(0).endedAtMs);
        history.deleteAll();
        // deleteAll reaches the saved file too, so a reload finds nothing.
        assertEquals(0, reloadedHistory().size());
    }

    @Test
    void outOfRangeGetAndDeleteChangeNothing() {
        history.deleteAll();
        addFight("Alex");
        // A history holding one fight has only index 0, so -1 and 1 are both out of range.
        assertNull(history.get(-1));
        assertNull(history.get(1));
        history.delete(-1);
        history.delete(1);
        assertEquals(1, history.size());
        history.delete(0);
        assertEquals(0, history.size());
    }
}
