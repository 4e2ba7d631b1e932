/*
 * Draws a client-side HUD panel from static state: a block of fight info read from CombatTracker,
 * followed by a feed of recent event texts. logEvent appends to the feed, keeps at most 14 entries
 * and drops the oldest. When visible, render removes entries older than five seconds, sizes the
 * panel to the remaining lines, places it in the chosen corner, then draws the info lines and the
 * fading feed rows. cycleCorner steps the corner choice through the four named positions.
 */
package com.ralvira.fightanalyser;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public class DebugOverlay {

    public static boolean visible = false;

    public static final int CORNER_TOP_LEFT     = 0;
    public static final int CORNER_TOP_RIGHT    = 1;
    public static final int CORNER_BOTTOM_RIGHT = 2;
    public static final int CORNER_BOTTOM_LEFT  = 3;
    /**
     * Indexes CORNER_NAMES, and the values 0 to 3 match the CORNER_ constants.
     */
    public static int corner = CORNER_BOTTOM_RIGHT;

    public static String[] CORNER_NAMES = {
        "Top Left", "Top Right", "Bottom Right", "Bottom Left"
    };

    private static final int MAX_EVENTS = 14;

    private static final long FADE_DURATION_MS = 5000;

    @Environment(EnvType.CLIENT)
    private static class FeedEvent {
        String text;
        long createdAt;

        FeedEvent(String text) {
            this.text = text;
            this.createdAt = System.currentTimeMillis();
        }

        // Fully opaque, then fades out over the last 500 ms
        float alpha() {
            // Example: at an age of 4,750 ms the fade starts at 4,500, so alpha is 1 - 250/500 =
            // 0.5.
            long age = System.currentTimeMillis() - createdAt;
            if (age >= FADE_DURATION_MS) return 0f;
            long fadeStart = FADE_DURATION_MS - 500;
            if (age < fadeStart) return 1f;
            return 1f - (float)(age - fadeStart) / 500f;
        }

        /**
         * Uses the same five-second limit at which alpha reaches 0, so an event is removed once it
         * is fully transparent.
         */
        boolean expired() {
            return System.currentTimeMillis() - createdAt >= FADE_DURATION_MS;
        }
    }

    private static final List<FeedEvent> events = new ArrayList<>();
    private static final int PANEL_W = 160;

    /**
     * The list is kept oldest first, so remove(0) drops the oldest entry and the feed draws the
     * newest entry at the bottom.
     */
    public static void logEvent(String text) {
        events.add(new FeedEvent(text));
        if (events.size() > MAX_EVENTS) {
            events.remove(0);
        }
    }

    /**
     * Only the text changes; createdAt is kept, so the edited entry fades on its original
     * schedule.
     */
    public static void editLastEvent(String newText) {
        if (!events.isEmpty()) {
            events.get(events.size() - 1).text = newText;
        }
    }

    public static void cycleCorner() {
        // Wraps around, so from Bottom Left (3) it goes back to Top Left (0).
        corner = (corner + 1) % CORNER_NAMES.length;
    }

    public static void render(class_332 graphics) {
        if (!visible) return;

        class_310 mc = class_310.method_1551();
        CombatTracker t = CombatTracker.get();
        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        int lineH   = 10;
        int margin  = 6;

        String opponent = t.opponentName.isEmpty() ? "none" : t.opponentName;
        String[] infoLines = {
            "§7[FightAnalyser]",
            "§7Opponent: §f" + opponent,
            "§7Kit:      §f" + (t.kit.isEmpty() ? "unknown" : t.kit),
            "§7State:    §f" + t.state.name(),
            "§7Time:     §f" + formatTime(t)
        };

        // Expired entries are only pruned here, after the visibility check, so while the panel is
        // hidden they are removed only by the 14-entry cap.
        events.removeIf(FeedEvent::expired);

        // The extra line covers the gap before the feed, for example 5 info lines and 3 events
        // give 9 lines, which is 9 * 10 + 4 = 94 px.
        int totalLines = infoLines.length + (events.isEmpty() ? 0 : 1 + events.size());
        int panelH = totalLines * lineH + 4;

        int x, y;
        switch (corner) {
            case CORNER_TOP_LEFT     -> { x = margin;                 y = margin; }
            case CORNER_TOP_RIGHT    -> { x = screenW - PANEL_W - margin; y = margin; }
            // Bottom corners subtract panelH, so the panel grows upward as events are added.
            case CORNER_BOTTOM_RIGHT -> { x = screenW - PANEL_W - margin; y = screenH - panelH - margin; }
            case CORNER_BOTTOM_LEFT  -> { x = margin;                 y = screenH - panelH - margin; }
            default                  -> { x = margin;                 y = margin; }
        }

        graphics.method_25294(x - 2, y - 2, x + PANEL_W, y + panelH, 0x88000000);

        int drawY = y;
        for (String line : infoLines) {
            graphics.method_51433(mc.field_1772, line, x, drawY, 0xFFFFFFFF, false);
            drawY += lineH;
        }

        if (!events.isEmpty()) {
            drawY += 4;
            for (FeedEvent event : events) {
                float alpha = event.alpha();
                int a = (int)(alpha * 255);
                int textColour  = (a << 24) | 0x55FF55;
                // The row background fades with the text but is capped at 0x88, the same alpha as
                // the panel behind it.
                int bgColour    = (Math.min(a, 0x88) << 24) | 0x000000;
                int textW = mc.field_1772.method_1727(event.text);
                graphics.method_25294(x - 2, drawY - 1, x + textW + 2, drawY + 9, bgColour);
                graphics.method_51433(mc.field_1772, event.text, x, drawY, textColour, false);
                drawY += lineH;
            }
        }
    }

    /**
     * Example: 125 seconds is shown as "2m 5s", and anything under a minute is shown in seconds
     * only.
     */
    private static String formatTime(CombatTracker t) {
        if (t.fightStartMs == 0) return "0s";
        int secs = t.getDurationSeconds();
        if (secs < 60) return secs + "s";
        return (secs / 60) + "m " + (secs % 60) + "s";
    }
}
