/*
 * Checks the debug overlay's event feed and its corner cycling by drawing the overlay through
 * render and reading the drawn lines.
 */
package com.ralvira.fightanalyser;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class DebugOverlayTest extends ModTestBase {

    private static final int INFO_LINES = 5;

    private static List<String> feed() {
        DebugOverlay.visible = true;
        List<String> drawn = render();
        // The first five drawn lines are the info block; the feed is everything after them.
        return drawn.subList(INFO_LINES, drawn.size());
    }

    @Test
    void feedKeepsTheNewest14EditsTheLastAndFadesAfter5Seconds() throws InterruptedException {
        for (int i = 0; i < 20; i++) DebugOverlay.logEvent("event " + i);
        DebugOverlay.editLastEvent("edited");
        List<String> feed = feed();
        assertEquals(14, feed.size());
        // Of 20 events only the newest 14 stay, events 6 to 19, and the edit replaced the text of
        // event 19.
        assertEquals("event 6", feed.get(0));
        assertEquals(List.of("event 18", "edited"), feed.subList(12, 14));

        Thread.sleep(5000);
        assertEquals(List.of(), feed());
        DebugOverlay.editLastEvent("nothing to edit");
        assertEquals(List.of(), feed());
    }

    @Test
    void cornerCyclesBackToTopLeft() {
        DebugOverlay.corner = DebugOverlay.CORNER_BOTTOM_LEFT;
        DebugOverlay.cycleCorner();
        assertEquals(DebugOverlay.CORNER_TOP_LEFT, DebugOverlay.corner);
        // The corner is static and freshClient does not reset it, so the overlay button test in
        // FightHudScreenTest finds it back here.
        DebugOverlay.corner = DebugOverlay.CORNER_BOTTOM_RIGHT;
    }
}
