/*
 * Checks the fight review screen that the Y key opens: its kit filter, paging, delete and overlay
 * buttons. Each test refills the shared history, opens the screen, clicks buttons by label through
 * play and reads the drawn lines. The screen is closed after each test.
 */
package com.ralvira.fightanalyser;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FightHudScreenTest extends ModTestBase {

    private static void addFight(String opponent, String kit) {
        CombatTracker.get().opponentName = opponent;
        CombatTracker.get().kit = kit;
        FightHistory.get().add(new FightRecord(CombatTracker.get()));
    }

    /**
     * Fights come in pairs of opponent and kit, added oldest first, so the last pair becomes the
     * latest fight.
     */
    private static List<String> open(String... fights) {
        FightHistory.get().deleteAll();
        for (int i = 0; i < fights.length; i += 2) addFight(fights[i], fights[i + 1]);
        play("key Y");
        return render();
    }

    private static String opponentShown() {
        List<String> drawn = render();
        // The opponent's name is drawn on the line after the "vs  " label.
        return drawn.get(drawn.indexOf("vs  ") + 1);
    }

    private static String footer() {
        // "none" means no footer was drawn, as happens when no fight is shown.
        return render().stream().filter(s -> s.startsWith("Fight ")).findFirst().orElse("none");
    }

    @AfterEach
    void closeScreen() {
        Main.client.method_1507(null);
    }

    @Test
    void kitFilterCyclesAndSaysWhenAKitHasNoFights() {
        open("Bo", "Tank", "Alex", "Axe");
        // The first click moves the filter from All Kits to Spearmace, a kit with no fights here.
        play("click Kit");
        assertTrue(render().containsAll(List.of("§7No fights for: Spearmace", "§7Try a different kit filter.")));
        play("click Kit", "click Kit", "click Kit");
        // Four clicks reach Axe; the footer then names the kit and numbers only the fights of that
        // kit.
        assertEquals("Fight 1 of 1  [Axe]   (1 = Latest,  1 = Oldest)", footer());
        assertEquals("Alex", opponentShown());
        play("click Kit");
        // A fifth click reaches Tank, whose only fight is Bo's.
        assertEquals("Bo", opponentShown());
        // Two more clicks wrap round to All Kits, which shows both fights again.
        play("click Kit", "click Kit");
        assertTrue(render().contains("Kit: All Kits ◀▶"));
        assertEquals("Fight 1 of 2   (1 = Latest,  2 = Oldest)", footer());
    }

    @Test
    void prevAndNextWrapAround() {
        open("A", "Tank", "B", "Tank", "C", "Tank");
        assertEquals("C", opponentShown());
        // Prev on fight 1, the latest, wraps round to fight 3, the oldest.
        play("click Prev");
        assertEquals("A", opponentShown());
        assertEquals("Fight 3 of 3   (1 = Latest,  3 = Oldest)", footer());
        play("click Next");
        assertEquals("C", opponentShown());
    }

    @Test
    void deleteThisRemovesTheShownFightAndGoesToTheLatest() {
        open("A", "Tank", "B", "Tank", "C", "Tank");
        // Next moves from C to B, fight 2 of 3; deleting B leaves C and A.
        play("click Next", "click Delete This");
        assertEquals(List.of("C", "A"), FightHistory.get().getFights().stream().map(f -> f.opponentName).toList());
        assertEquals("C", opponentShown());
        play("click Kit", "click Delete This");
        assertEquals(2, FightHistory.get().size(), "no fight is shown for the kit, so none is deleted");
    }

    @Test
    void deleteAllAsksFirstAndCancelKeepsTheFights() {
        open("A", "Tank", "B", "Tank");
        play("click Delete All");
        assertTrue(render().containsAll(List.of("Delete All Fight Records?", "This cannot be undone!")));
        play("click Cancel");
        assertInstanceOf(FightHudScreen.class, Main.client.field_1755);
        assertEquals(2, FightHistory.get().size());
        // Yes deletes every fight but keeps the screen open, which now shows the empty-history
        // text.
        play("click Delete All", "click Yes");
        assertInstanceOf(FightHudScreen.class, Main.client.field_1755);
        assertEquals(0, FightHistory.get().size());
        assertTrue(render().containsAll(List.of("§7No fights recorded yet.", "§7Press R to start a fight.")));
    }

    @Test
    void overlayCornerAndLinkButtons() {
        open("A", "Tank");
        // The button cycles DebugOverlay's static corner, from bottom right to bottom left and
        // then to top left.
        play("click Overlay");
        assertTrue(render().contains("Overlay: Bottom Left"));
        play("click Overlay");
        assertEquals(DebugOverlay.CORNER_TOP_LEFT, DebugOverlay.corner);
        DebugOverlay.corner = DebugOverlay.CORNER_BOTTOM_RIGHT;
        // play returns what the client printed when the link button was clicked.
        assertEquals("[link] https://mods.example/user/modauthor", play("click Modrinth").trim());
    }
}
