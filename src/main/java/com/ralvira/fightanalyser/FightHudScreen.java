/*
 * Shows one recorded fight at a time from the shared FightHistory as a full-screen stats page,
 * with buttons to step through fights, filter them by kit, delete one or all, move the debug
 * overlay's corner and open social links. A kit filter turns the history into a list of matching
 * history indices, and currentFight always holds a history index, never a position in that list.
 * The filter is rebuilt on setup, after each filter or delete action and again at the start of
 * every draw, so fights added or removed elsewhere appear without reopening the screen. Deleting
 * everything goes through a nested confirmation screen whose callback switches back to this one.
 */
package com.ralvira.fightanalyser;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_407;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Screen that holds the fight browser's selection state and builds its buttons and two-column
 * stats layout.
 */
@Environment(EnvType.CLIENT)
public class FightHudScreen extends class_437 {

    /**
     * Printed in the footer by renderFooter.
     */
    static final String VERSION = "v1.4.0";
    private static final String URL_DISCORD = "https://chat.example/invite/modauthor";
    private static final String URL_MODRINTH = "https://mods.example/user/modauthor";
    private static final String URL_YOUTUBE = "https://video.example/@modauthor";

    /**
     * Colours are packed ARGB ints, with the alpha in the top byte.
     */
    private static final int COL_BG = 0xAA080808;
    private static final int COL_TITLE = 0xFF5599FF;
    private static final int COL_HEADER = 0xFF888888;
    private static final int COL_WHITE = 0xFFEEEEEE;
    private static final int COL_GREEN = 0xFF55FF55;
    private static final int COL_RED = 0xFFFF5555;
    private static final int COL_BLUE = 0xFF5599FF;
    private static final int COL_DIVIDER = 0xFF222222;
    /**
     * These two have no alpha byte; the draw code ORs a pulsing alpha into the top byte before
     * filling the result box.
     */
    private static final int COL_WIN_BG = 0x1A4A1A;
    private static final int COL_LOSS_BG = 0x4A1A1A;
    private static final int COL_PANEL = 0xBF111111;

    /**
     * Index 0 disables filtering, and every other entry is compared case-insensitively with
     * FightRecord.kit.
     */
    private static final String[] KIT_OPTIONS = {
            "All Kits", "Spearmace", "Mace", "Cart", "Axe", "Tank", "SMP"
    };

    /**
     * Index into FightHistory, not into filteredIndices; rebuildFilter and the draw code pull it
     * back into the filtered set whenever it falls outside.
     */
    private int currentFight = 0;
    private long openedAt = 0;
    private int selectedKitIndex = 0;
    /**
     * History indices of the fights that match the selected kit, in ascending history order, so
     * the Prev and Next buttons walk them in that order.
     */
    private final List<Integer> filteredIndices = new ArrayList<>();
    private class_4185 kitFilterBtn;

    public FightHudScreen() {
        super(class_2561.method_43470("FightAnalyser"));
    }

    public boolean method_25421() {
        return false;
    }

    @Override
    protected void method_25426() {
        // Start of the pulse animation clock used when the result box is drawn.
        openedAt = System.currentTimeMillis();
        // Runs before the buttons are built so that the Prev and Next handlers start from a filter
        // that matches the history.
        rebuildFilter();

        int btnY = field_22790 - 22;
        int centerX = field_22789 / 2;
        method_37063(class_4185.method_46430(class_2561.method_43470("← Prev"), btn -> {
            if (filteredIndices.isEmpty()) return;
            // Wraps backwards: at position 0 of 5 matches, (0 - 1 + 5) % 5 = 4 selects the last
            // one.
            int pos = (filteredPos() - 1 + filteredIndices.size()) % filteredIndices.size();
            currentFight = filteredIndices.get(pos);
        }).method_46434(centerX - 100, btnY, 60, 18).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Next →"), btn -> {
            if (filteredIndices.isEmpty()) return;
            // Wraps forwards: from position 4 of 5, (4 + 1) % 5 = 0 returns to the first match.
            int pos = (filteredPos() + 1) % filteredIndices.size();
            currentFight = filteredIndices.get(pos);
        }).method_46434(centerX + 40, btnY, 60, 18).method_46431());

        // The corner index is static state in DebugOverlay, so the label is read back after
        // cycling rather than tracked here.
        method_37063(class_4185.method_46430(class_2561.method_43470("Overlay: " + DebugOverlay.CORNER_NAMES[DebugOverlay.corner]), btn -> {
            DebugOverlay.cycleCorner();
            btn.method_25355(class_2561.method_43470("Overlay: " + DebugOverlay.CORNER_NAMES[DebugOverlay.corner]));
        }).method_46434(field_22789 - 110, 6, 104, 18).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Delete This"), btn -> {
            FightHistory h = FightHistory.get();
            // With nothing recorded, or no fight shown for the kit filter, there is nothing to
            // delete, so the click is ignored.
            if (h.size() == 0 || filteredIndices.isEmpty()) return;
            // currentFight is a history index, so this removes exactly the fight on screen.
            h.delete(currentFight);
            rebuildFilter();
            // After the delete, the view always jumps to the first remaining match, or to 0 when
            // none are left.
            currentFight = filteredIndices.isEmpty() ? 0 : filteredIndices.get(0);
            method_41843();
        }).method_46434(field_22789 - 220, field_22790 - 22, 100, 18).method_46431());

        // Opens ConfirmDeleteScreen, whose callback clears the history only on confirmation and
        // then switches back to this screen in either case.
        method_37063(class_4185.method_46430(class_2561.method_43470("Delete All"),
                btn -> field_22787.method_1507(new ConfirmDeleteScreen(confirmed -> {
                    // currentFight is reset before the filter is rebuilt, because after deleteAll
                    // no index is valid.
                    if (confirmed) { FightHistory.get().deleteAll(); currentFight = 0; rebuildFilter(); }
                    field_22787.method_1507(this);
                    method_41843();
                }))
        ).method_46434(field_22789 - 114, field_22790 - 22, 100, 18).method_46431());

        kitFilterBtn = class_4185.method_46430(class_2561.method_43470("Kit: " + KIT_OPTIONS[selectedKitIndex] + " ◀▶"), btn -> {
            // Cycles through the seven kit options and wraps from the last back to All Kits.
            selectedKitIndex = (selectedKitIndex + 1) % KIT_OPTIONS.length;
            btn.method_25355(class_2561.method_43470("Kit: " + KIT_OPTIONS[selectedKitIndex] + " ◀▶"));
            rebuildFilter();
            // When the new kit has no fights, currentFight is left unchanged and the draw code
            // shows the empty-filter message instead.
            if (!filteredIndices.isEmpty()) currentFight = filteredIndices.get(0);
        }).method_46434(centerX - 55, 32, 110, 18).method_46431();
        method_37063(kitFilterBtn);

        int socialX = 6;
        // Stacks the three link buttons upward from 96 pixels above the bottom edge, 16 pixels
        // apart.
        int socialY = field_22790 - 96;
        // Exceptions from building or opening the link are swallowed, so a failed open leaves the
        // screen as it was.
        method_37063(class_4185.method_46430(class_2561.method_43470("Discord"), btn -> { try { class_407.method_61033(this, URI.create(URL_DISCORD)); } catch (Exception ignored) {} }).method_46434(socialX, socialY, 60, 14).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Modrinth"), btn -> { try { class_407.method_61033(this, URI.create(URL_MODRINTH)); } catch (Exception ignored) {} }).method_46434(socialX, socialY+16, 60, 14).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("YouTube"), btn -> { try { class_407.method_61033(this, URI.create(URL_YOUTUBE)); } catch (Exception ignored) {} }).method_46434(socialX, socialY+32, 60, 14).method_46431());
    }

    /**
     * Linear search for currentFight; when it is not in the filtered list the result falls back to
     * 0, the first match.
     */
    private int filteredPos() {
        for (int i = 0; i < filteredIndices.size(); i++) if (filteredIndices.get(i) == currentFight) return i;
        return 0;
    }

    /**
     * Rebuilds filteredIndices from the whole history. For example, with the Mace filter and a
     * history whose kits are Axe, Mace, mace, SMP, the list becomes [1, 2] because the comparison
     * ignores case.
     */
    private void rebuildFilter() {
        filteredIndices.clear();
        FightHistory h = FightHistory.get();
        for (int i = 0; i < h.size(); i++) {
            FightRecord r = h.get(i);
            if (selectedKitIndex == 0 || r.kit.equalsIgnoreCase(KIT_OPTIONS[selectedKitIndex])) filteredIndices.add(i);
        }
        // Keeps the selection valid. If the shown fight no longer matches, the first match is
        // chosen; an empty result leaves currentFight untouched.
        if (!filteredIndices.isEmpty() && !filteredIndices.contains(currentFight)) currentFight = filteredIndices.get(0);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        int w = field_22789;
        int h = field_22790;
        g.method_25294(0, 0, w, h, COL_BG);

        // Refreshed every draw so the page stays in step with FightHistory even when it changes
        // while the screen is open.
        rebuildFilter();
        FightHistory history = FightHistory.get();
        int y = 14;

        String title = "ModAuthor PvP Stats";
        int titleW = field_22793.method_1727(title);
        int titleX = w / 2 - titleW / 2;
        g.method_51433(field_22793, title, titleX, y, COL_BLUE, false);
        y += 12;
        // The first divider sits at y = 26 and the second at 26 + 30 = 56, framing the kit filter
        // button, which is placed at y = 32 with a height of 18.
        g.method_25294(w/6, y, w*5/6, y+1, COL_DIVIDER);
        y += 30;
        g.method_25294(w/6, y, w*5/6, y+1, COL_DIVIDER);
        y += 8;

        // Handles both an empty history and a filter with no matches. The footer and the buttons
        // are still drawn, so the filter can be changed and the links stay usable.
        if (history.size() == 0 || filteredIndices.isEmpty()) {
            String msg = history.size() == 0 ? "§7No fights recorded yet." : "§7No fights for: " + KIT_OPTIONS[selectedKitIndex];
            String sub = history.size() == 0 ? "§7Press R to start a fight." : "§7Try a different kit filter.";
            drawCentered(g, msg, w/2, h/2 - 5, COL_HEADER);
            drawCentered(g, sub, w/2, h/2 + 7, COL_HEADER);
            renderFooter(g, w, h);
            super.method_25394(g, mouseX, mouseY, partialTick);
            return;
        }

        // Defensive re-check before indexing the history; it repeats the rule that rebuildFilter
        // already applies.
        if (!filteredIndices.contains(currentFight)) currentFight = filteredIndices.get(0);
        FightRecord f = history.get(currentFight);

        String resultText = f.won ? "WIN" : "LOSS";
        int resultCol = f.won ? COL_GREEN : COL_RED;
        int resultBgBase = f.won ? COL_WIN_BG : COL_LOSS_BG;
        float elapsed = (System.currentTimeMillis() - openedAt) / 1000f;
        // elapsed drives sin(3t), so the pulse runs from 0 to 1 and back about every 2.1 seconds.
        float pulse = (float)(Math.sin(elapsed * 3.0) * 0.5 + 0.5);
        // Alpha ranges from 0x88 (136) at pulse 0 to 0xDD (221) at pulse 1.
        int pulseAlpha = (int)(0x88 + pulse * 0x55);
        int resultBg = (pulseAlpha << 24) | resultBgBase;
        // A 60 by 14 box centred horizontally; the two one-pixel lines drawn after it give it a
        // top and bottom border in the result colour.
        int boxW = 60; int boxH = 14; int boxX = w/2 - boxW/2;
        g.method_25294(boxX, y, boxX+boxW, y+boxH, resultBg);
        g.method_25294(boxX, y, boxX+boxW, y+1, resultCol);
        g.method_25294(boxX, y+boxH-1, boxX+boxW, y+boxH, resultCol);
        drawCentered(g, resultText, w/2, y+3, resultCol);
        y += boxH + 6;

        String prefix = "vs  ";
        String opp = f.opponentName;
        String suffix = "   |   " + f.kit + "   |   " + f.formatDuration();
        // Measures the whole line once to centre it, then draws the three parts separately so that
        // only the opponent name is blue, each part offset by the width of the text before it.
        int lineW = field_22793.method_1727(prefix + opp + suffix);
        int lineX = w/2 - lineW/2;
        g.method_51433(field_22793, prefix, lineX, y, COL_WHITE, false);
        g.method_51433(field_22793, opp, lineX + field_22793.method_1727(prefix), y, COL_BLUE, false);
        g.method_51433(field_22793, suffix, lineX + field_22793.method_1727(prefix+opp), y, COL_WHITE, false);
        y += 10;
        drawCentered(g, "Ended: " + f.formatTimestamp(), w/2, y, COL_HEADER);
        y += 10;
        g.method_25294(w/6, y, w*5/6, y+1, COL_DIVIDER);
        y += 8;

        // ── Two-column layout ──────────────────────────────────────────────
        int panelPad = 6; int panelW = 180; int totalW = (panelW*2)+16;
        // Two 180-pixel panels with a 16-pixel gap, centred as a 376-pixel block; on screens
        // narrower than that, the left panel begins left of the screen edge.
        int leftPanelX = w/2 - totalW/2;
        int rightPanelX = leftPanelX + panelW + 16;
        int panelTop = y;

        boolean isAxeOrSmpKit = f.kit.equalsIgnoreCase("SMP") || f.kit.equalsIgnoreCase("Axe");
        boolean isCartKit     = f.kit.equalsIgnoreCase("Cart");
        boolean isSpearKit    = f.kit.equalsIgnoreCase("Spearmace");
        // Fixed base height of 99 + 12 + 100 = 211, plus room for the longer kit sections. For
        // example, the Cart kit gives 261 and the Spearmace kit gives 251.
        int panelH = 99 + panelPad*2 + 100 + (isAxeOrSmpKit?50:0) + (isCartKit?50:0) + (isSpearKit?40:0);
        g.method_25294(leftPanelX, panelTop, leftPanelX+panelW, panelTop+panelH, COL_PANEL);
        g.method_25294(rightPanelX, panelTop, rightPanelX+panelW, panelTop+panelH, COL_PANEL);

        // LEFT — OFFENSE
        int lx = leftPanelX + panelW/2;
        int ly = panelTop + panelPad;
        drawCentered(g, "OFFENSE", lx, ly, COL_HEADER); ly += 10;
        g.method_25294(leftPanelX+4, ly, leftPanelX+panelW-4, ly+1, COL_DIVIDER); ly += 5;
        drawRow(g, "Swings", ""+f.swings, leftPanelX, panelW, ly, COL_WHITE); ly += 10;
        drawRow(g, "Hits", ""+f.hits, leftPanelX, panelW, ly, COL_WHITE); ly += 10;
        drawRow(g, "Crits", ""+f.crits, leftPanelX, panelW, ly, f.crits>0?COL_GREEN:COL_WHITE); ly += 10;
        drawRow(g, "Misses", ""+f.misses, leftPanelX, panelW, ly, COL_WHITE); ly += 10;
        // Each percentage getter is called again only to pick the colour; the thresholds are 50%
        // for hit accuracy, 30% for crit rate, and 70% and 50% for aim accuracy.
        drawRow(g, "Hit Acc", f.getHitAcc()+"%", leftPanelX, panelW, ly, f.getHitAcc()>=50?COL_GREEN:COL_RED); ly += 10;
        drawRow(g, "Crit Rate", f.getCritRate()+"%", leftPanelX, panelW, ly, f.getCritRate()>=30?COL_GREEN:COL_WHITE); ly += 10;
        drawRow(g, "Aim Acc", f.getAimAcc()+"%", leftPanelX, panelW, ly,
                f.getAimAcc()>=70?COL_GREEN:f.getAimAcc()>=50?COL_WHITE:COL_RED); ly += 10;
        drawRow(g, "Overflicks", ""+f.overflicks, leftPanelX, panelW, ly, f.overflicks==0?COL_GREEN:COL_RED); ly += 12;

        // KIT SPECIFIC
        boolean isComboKit = f.kit.equalsIgnoreCase("Tank") || f.kit.equalsIgnoreCase("SMP") || f.kit.equalsIgnoreCase("Axe") || f.kit.equalsIgnoreCase("Cart") || f.kit.equalsIgnoreCase("Spearmace");
        boolean isComboOnlyKit = f.kit.equalsIgnoreCase("Tank") || f.kit.equalsIgnoreCase("SMP") || f.kit.equalsIgnoreCase("Axe");
        boolean isAxeOrSmp = f.kit.equalsIgnoreCase("SMP") || f.kit.equalsIgnoreCase("Axe");

        if (isComboKit) {
            drawCentered(g, "KIT SPECIFIC", lx, ly, COL_HEADER); ly += 10;
            g.method_25294(leftPanelX+4, ly, leftPanelX+panelW-4, ly+1, COL_DIVIDER); ly += 5;

            // Excludes the two kits that have their own sections, so this block runs for Tank, SMP
            // and Axe.
            if (!f.kit.equalsIgnoreCase("Cart") && !f.kit.equalsIgnoreCase("Spearmace")) {
                drawRow(g, "Best Combo", ""+f.bestCombo, leftPanelX, panelW, ly, COL_WHITE); ly += 10;
                drawRow(g, "Avg Combo", f.formatAvgCombo(), leftPanelX, panelW, ly, COL_WHITE); ly += 10;
                drawRow(g, "Avg Crit Chain", f.formatAvgCritChain(), leftPanelX, panelW, ly, COL_WHITE); ly += 10;
                // Integer percentage. For example, 7 jump resets over 12 knockbacks taken gives
                // 700 / 12 = 58%; with no knockback taken, a dash is shown instead of dividing by
                // zero.
                String jrPct = f.kbTaken > 0 ? (f.jumpResets*100/f.kbTaken)+"%" : "—";
                // The kbTaken > 0 test short-circuits before the division, so the zero case is
                // coloured red without dividing.
                drawRow(g, "Jump Reset %", jrPct, leftPanelX, panelW, ly, f.kbTaken>0&&f.jumpResets*100/f.kbTaken>=50?COL_GREEN:COL_RED); ly += 10;
                String jrAvg = f.formatAvgJumpResetMs();
                drawRow(g, "Avg JR Time", jrAvg, leftPanelX, panelW, ly, COL_WHITE); ly += 10;
                drawRow(g, "KB Taken", ""+f.kbTaken, leftPanelX, panelW, ly, COL_WHITE); ly += 10;
                String reachStr = f.avgReach > 0 ? String.format("%.1f", f.avgReach)+"b" : "—";
                drawRow(g, "Avg Reach", reachStr, leftPanelX, panelW, ly, COL_WHITE); ly += 10;
            }

            if (f.kit.equalsIgnoreCase("Cart")) {
                // The accuracy shows a dash until at least one cart has been detonated, and the
                // colour check uses the same guard.
                String cartAcc = f.cartsDetonated > 0 ? f.getCartAcc()+"%" : "—";
                String bowStr  = f.bowCartsDetonated + "  |  avg " + f.formatBowCartAvg();
                String xbowStr = f.xbowCartsDetonated + "  |  avg " + f.formatXbowCartAvg();
                drawRow(g, "Carts Det.", ""+f.cartsDetonated, leftPanelX, panelW, ly, COL_WHITE); ly += 10;
                drawRow(g, "Cart Acc", cartAcc, leftPanelX, panelW, ly, f.cartsDetonated>0&&f.getCartAcc()>=50?COL_GREEN:COL_RED); ly += 10;
                drawRow(g, "Self Damage", ""+f.selfDamageCount, leftPanelX, panelW, ly, f.selfDamageCount==0?COL_GREEN:COL_RED); ly += 10;
                drawRow(g, "Bow Carts",  bowStr,  leftPanelX, panelW, ly, COL_WHITE); ly += 10;
                drawRow(g, "Xbow Carts", xbowStr, leftPanelX, panelW, ly, COL_WHITE); ly += 10;
            }

            // Uses the flag computed for the panel height, so the extra 40 pixels are reserved
            // only when this section is drawn.
            if (isSpearKit) {
                String smashAcc = f.maceSwings > 0 ? f.getSmashAcc()+"%" : "—";
                drawRow(g, "Smash Hits", ""+f.smashHits, leftPanelX, panelW, ly, COL_WHITE); ly += 10;
                // getSmashAcc guards the division. 5 smash hits over 8 mace swings gives 62%.
                drawRow(g, "Smash Acc", smashAcc, leftPanelX, panelW, ly, f.getSmashAcc()>=50?COL_GREEN:COL_WHITE); ly += 10;
                drawRow(g, "Stun-Slams", ""+f.stunSlams, leftPanelX, panelW, ly, f.stunSlams>0?COL_GREEN:COL_WHITE); ly += 10;
                drawRow(g, "Lunge Swaps", ""+f.lungeSwaps, leftPanelX, panelW, ly, COL_WHITE); ly += 10;
                // Shows a dash instead of a percentage when no lunge swaps were recorded.
                String s = f.lungeSwaps > 0 ? f.getLungeAcc()+"%" : "—";
                drawRow(g, "Lunge Acc", s, leftPanelX, panelW, ly, COL_WHITE); ly += 10;
            }
        }

        // RIGHT — DEFENSE + GENERAL
        int rx = rightPanelX + panelW/2;
        // The right panel runs its own y cursor from the same top as the left one, so the two
        // columns are laid out independently.
        int ry = panelTop + panelPad;
        drawCentered(g, "DEFENSE", rx, ry, COL_HEADER); ry += 10;
        g.method_25294(rightPanelX+4, ry, rightPanelX+panelW-4, ry+1, COL_DIVIDER); ry += 5;
        drawRow(g, "Hits Taken", ""+f.hitsTaken, rightPanelX, panelW, ry, COL_GREEN); ry += 10;
        // The same getter shows the disabled/attempted counts along with a percentage, for example
        // 3/4 (75%).
        drawRow(g, "Stuns", f.shieldDisables+"/"+f.shieldAttempts+" ("+f.getShieldAcc()+"%)", rightPanelX, panelW, ry, COL_WHITE); ry += 10;
        drawRow(g, "Stuns Received", ""+f.shieldReceived, rightPanelX, panelW, ry, COL_GREEN); ry += 12;

        drawCentered(g, "GENERAL", rx, ry, COL_HEADER); ry += 10;
        g.method_25294(rightPanelX+4, ry, rightPanelX+panelW-4, ry+1, COL_DIVIDER); ry += 5;
        drawRow(g, "DPS", f.formatDps(), rightPanelX, panelW, ry, COL_WHITE); ry += 10;
        // HP values go through fmtStat, so whole numbers show without a decimal point. The
        // thresholds are 10 or more for your HP and exactly 0 for the enemy.
        drawRow(g, "Your HP", fmtStat(f.playerEndHp), rightPanelX, panelW, ry, f.playerEndHp>=10f?COL_GREEN:COL_RED); ry += 10;
        drawRow(g, "Enemy HP", fmtStat(f.enemyEndHp), rightPanelX, panelW, ry, f.enemyEndHp==0f?COL_GREEN:COL_RED); ry += 10;
        drawRow(g, "Hits/s", f.formatHitsPerSecond(), rightPanelX, panelW, ry, COL_WHITE); ry += 10;
        drawRow(g, "Trade", f.hits+":"+f.hitsTaken, rightPanelX, panelW, ry, f.hits>=f.hitsTaken?COL_GREEN:COL_RED); ry += 10;
        // Damage totals are cast to int for display, which truncates rather than rounds, while the
        // colour compares the unrounded values.
        String dmgRatio = (int)f.totalDamageDealt+" : "+(int)f.totalDamageTaken;
        drawRow(g, "Damage", dmgRatio, rightPanelX, panelW, ry, f.totalDamageDealt>=f.totalDamageTaken?COL_GREEN:COL_RED); ry += 10;
        String cdAvg = f.formatCooldownAvg();
        // The colour is chosen from the formatted text itself: green when it contains Good, grey
        // for No data, red otherwise.
        int cdColor = cdAvg.contains("Good")?COL_GREEN:cdAvg.contains("No data")?COL_HEADER:COL_RED;
        drawRow(g, "Cooldown", cdAvg, rightPanelX, panelW, ry, cdColor);

        // Footer
        int footerY = h - 42;
        // The footer line is pinned 42 pixels above the bottom edge, independent of how tall the
        // panels grew.
        g.method_25294(w/6, footerY, w*5/6, footerY+1, COL_DIVIDER); footerY += 6;
        // Converts the 0-based filtered position to a 1-based count for the label, for example the
        // third match of 8 reads as Fight 3 of 8.
        int filtPos = filteredPos() + 1;
        int filtSize = filteredIndices.size();
        String fightLabel = "Fight " + filtPos + " of " + filtSize + (selectedKitIndex==0 ? "" : "  [" + KIT_OPTIONS[selectedKitIndex] + "]") + "   (1 = Latest,  " + filtSize + " = Oldest)";
        drawCentered(g, fightLabel, w/2, footerY, COL_HEADER);

        renderFooter(g, w, h);
        super.method_25394(g, mouseX, mouseY, partialTick);
    }

    /**
     * Static credit lines at the bottom left, also drawn by the empty-history branch; the § codes
     * inside the strings set text colours.
     */
    private void renderFooter(class_332 g, int w, int h) {
        int bx = 6; int by = h - 40;
        g.method_51433(field_22793, "§7" + VERSION + "  §8|  §7ModAuthor Fight Analyser", bx, by, COL_HEADER, false);
        by += 10;
        g.method_51433(field_22793, "§7Found a bug? Contact §bModAuthor§7 on Discord.", bx, by, COL_HEADER, false);
        by += 10;
        g.method_51433(field_22793, "§7Instagram: §8@modauthor.yt", bx, by, COL_HEADER, false);
    }

    /**
     * Centres by subtracting half the measured width; integer division shifts odd widths half a
     * pixel left.
     */
    private void drawCentered(class_332 g, String text, int cx, int y, int colour) {
        int tw = field_22793.method_1727(text);
        g.method_51433(field_22793, text, cx - tw/2, y, colour, false);
    }

    /**
     * Label left-aligned 8 pixels inside the panel and value right-aligned to end 8 pixels before
     * the panel's right edge, so values of different widths line up on their right side.
     */
    private void drawRow(class_332 g, String label, String value, int panelX, int panelW, int y, int valueColour) {
        int labelX = panelX + 8;
        int valueX = panelX + panelW - 8 - field_22793.method_1727(value);
        g.method_51433(field_22793, label, labelX, y, COL_HEADER, false);
        g.method_51433(field_22793, value, valueX, y, valueColour, false);
    }

    /**
     * Whole values print without decimals (20.0 becomes 20), and others are rounded to one decimal
     * place, so 7.26 becomes 7.3.
     */
    private String fmtStat(float val) {
        if (val == 0f) return "0";
        if (val == (int)val) return "" + (int)val;
        return String.format("%.1f", val);
    }

    /**
     * Closing switches the client to no screen at all rather than back to a previous one.
     */
    @Override
    public void method_25419() { field_22787.method_1507(null); }

    /**
     * Two-button confirmation that only reports the choice; switching screens afterwards is left
     * entirely to the callback.
     */
    @Environment(EnvType.CLIENT)
    private static class ConfirmDeleteScreen extends class_437 {
        private final Consumer<Boolean> callback;
        ConfirmDeleteScreen(Consumer<Boolean> callback) { super(class_2561.method_43470("Delete All Fights?")); this.callback = callback; }
        @Override protected void method_25426() {
            int cx = field_22789/2; int cy = field_22790/2;
            // Both buttons call the same callback, with true or false; neither does anything else.
            method_37063(class_4185.method_46430(class_2561.method_43470("Yes, delete all"), btn -> callback.accept(true)).method_46434(cx-105, cy+10, 100, 20).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), btn -> callback.accept(false)).method_46434(cx+5, cy+10, 100, 20).method_46431());
        }
        @Override public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
            // Draws the background first so the title, warning text and buttons are painted on top
            // of it.
            method_25420(g, mouseX, mouseY, partialTick);
            int cx = field_22789/2; int cy = field_22790/2;
            String t = "Delete All Fight Records?";
            g.method_51433(field_22793, t, cx - field_22793.method_1727(t)/2, cy-24, 0xFFFFFFFF, false);
            String m = "This cannot be undone!";
            g.method_51433(field_22793, m, cx - field_22793.method_1727(m)/2, cy-10, 0xFFAAAAAA, false);
            super.method_25394(g, mouseX, mouseY, partialTick);
        }
        @Override public boolean method_25421() { return false; }
    }
}
