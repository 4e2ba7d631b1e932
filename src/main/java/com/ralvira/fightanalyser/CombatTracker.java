/*
 * Tracks one fight's statistics on the client as a single shared instance with public mutable
 * fields. Other code reports events through the on-methods and tickOverflick, and reads results
 * through the getters or the fields directly. Combos, crit chains and the overflick flag are
 * run-based: a run stays open until a miss, a hit taken, a non-crit or a flush closes it, and only
 * closed runs reach the averages. reset() is called by the constructor and returns the fields,
 * including the private ones, to their starting values. Event notes go to the debug feed through
 * log.
 */
package com.ralvira.fightanalyser;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3532;

@Environment(EnvType.CLIENT)
public class CombatTracker {

    private static CombatTracker INSTANCE;
    /**
     * Creates the tracker lazily on the first call; later calls return that same object.
     */
    public static CombatTracker get() {
        if (INSTANCE == null) INSTANCE = new CombatTracker();
        return INSTANCE;
    }

    // ── Fight state ───────────────────────────────────────────────────────────
    @Environment(EnvType.CLIENT)
    public enum FightState { IDLE, ACTIVE, ENDED }

    /**
     * getDurationSeconds reads this: only ACTIVE keeps the clock running, and any other state uses
     * fightEndMs.
     */
    public FightState state       = FightState.IDLE;
    public String     opponentName = "";
    public String     kit          = "";
    public long       fightStartMs = 0;
    public long       fightEndMs   = 0;

    // ── Core hit/miss ─────────────────────────────────────────────────────────
    public int  swings    = 0;
    /**
     * onHit also counts a swing, so swings includes every hit and misses is kept equal to swings
     * minus hits.
     */
    public int  hits      = 0;
    public int  misses    = 0;
    public int  combo     = 0;
    public int  bestCombo = 0;
    /**
     * comboCount and comboTotal only grow when a combo is closed, so a combo still running is left
     * out of getAvgCombo.
     */
    public int  comboCount = 0;  // finished combos for avg
    public int  comboTotal = 0;

    // ── Aim accuracy ──────────────────────────────────────────────────────────
    public int  aimHits     = 0;
    public int  aimAttempts = 0;

    // ── Critical hits ─────────────────────────────────────────────────────────
    public int crits = 0;

    // ── Cooldown timing ───────────────────────────────────────────────────────
    public int cooldownTooEarly = 0;  // attacked before 0.9
    public int cooldownPerfect  = 0;  // attacked 0.9–1.0
    /**
     * Counts cooldown values strictly above 1.0.
     */
    public int cooldownLate        = 0;

    // ── Crit chains ───────────────────────────────────────────────────────────
    public int bestCritChain    = 0;
    /**
     * Holds the length of the crit run still in progress; bestCritChain is raised as it grows, but
     * the averages only see it once a non-crit closes it.
     */
    public int currentCritChain = 0;

    /**
     * Averages closed chains only, for example crit, crit, non-crit, crit, non-crit closes chains
     * of 2 and 1, giving 1.5.
     */
    public float getAvgCritChain() {
        if (critChainCount == 0) return 0f;
        return (float) totalCritChainLength / critChainCount;
    }

    /**
     * A non-crit with no open chain changes nothing, so a run of non-crits never records
     * zero-length chains.
     */
    public void onCritResult(boolean wasCrit) {
        if (wasCrit) {
            currentCritChain++;
            if (currentCritChain > bestCritChain)
                bestCritChain = currentCritChain;
        } else {
            if (currentCritChain > 0) {
                totalCritChainLength += currentCritChain;
                critChainCount++;
                currentCritChain = 0;
            }
        }
    }

    /**
     * These fields are declared below their first use, which Java allows for fields; only
     * onCritResult, getAvgCritChain and reset touch them.
     */
    private int totalCritChainLength = 0;
    private int critChainCount = 0;

    // ── Defence ───────────────────────────────────────────────────────────────
    public int   hitsTaken        = 0;
    public int   shieldDealt      = 0;
    public int   shieldAttempts   = 0;
    public int   shieldReceived   = 0;

    // ── Damage ────────────────────────────────────────────────────────────────
    public float totalDamageDealt  = 0f;
    public float playerStartHp     = 0f;
    public float playerEndHp       = 0f;
    public float enemyStartHp      = 0f;
    public float enemyEndHp        = 0f;

    // ── Fight result ──────────────────────────────────────────────────────────
    public boolean won = false;

    // ── Netherite/axe specific ────────────────────────────────────────────────
    public int lungeSwaps    = 0;
    public int stunSlams     = 0;
    public int breachSwaps   = 0;
    public int densitySwaps  = 0;
    public int smashHits     = 0;

    // ── Mace specific ─────────────────────────────────────────────────────────
    public int  maceSwings        = 0;  // total mace swings
    public long lastDisableForStunMs = 0;

    // ── Wind charge specific ──────────────────────────────────────────────────
    public int windChargesUsed = 0;

    // ── Spear specific ────────────────────────────────────────────────────────
    public int spearHits = 0;

    // ── Swap timing ───────────────────────────────────────────────────────────
    public int lungeSwapHits      = 0;   // lunge swaps that landed a hit
    /**
     * Both timers start at -1, and reset() sets them back to -1.
     */
    public int ticksSinceAxeHit   = -1;  // ticks since last axe hit
    public int ticksSinceLungeSwap = -1; // ticks since last lunge swap

    // ── Crystal cart specific ─────────────────────────────────────────────────
    public int  cartsDetonated     = 0;
    public long cartPlacedMs       = 0;
    public long totalDetonateMs    = 0;

    public int  bowCartsDetonated   = 0;
    public long bowDetonateMs       = 0;
    public int  xbowCartsDetonated  = 0;
    public long xbowDetonateMs      = 0;
    public int  cartHits      = 0;
    public int selfDamageCount = 0;

    public boolean lastCartWasCrossbow     = false;
    public int shieldStuns = 0;

    // ── Per-weapon result ─────────────────────────────────────────────────────
    public int crossbowHits = 0;
    public int bowHits      = 0;

    public int  kbTaken          = 0;
    public int  jumpResets       = 0;
    /**
     * reset() sets this to -1, and onKnockbackReceived sets it to 0.
     */
    public int  kbTicksAgo       = -1;
    public long kbReceivedMs     = 0;
    public boolean lastHitWasKb  = false;

    public long jumpResetTotalMs = 0;
    public int  jumpResetCount   = 0;

    public int  overflicks = 0;

    public int  reachHits  = 0;
    /**
     * Sum of every distance passed to onReach; divided by reachHits it gives the mean reach.
     */
    public double reachTotal = 0;

    public float totalDamageTaken = 0f;

    public int  shieldDisables     = 0;
    public int  disableWindowHits  = 0;
    public long lastDisableMs      = 0;

    public long lastAxeHitMs = 0;

    // ── Shield stun tracking ──────────────────────────────────────────────────
    public boolean prevEnemyBlocking = false;
    public boolean prevPlayerBlocking = false;

    // ─────────────────────────────────────────────────────────────────────────
    private CombatTracker() { reset(); }

    public boolean isActive() { return state == FightState.ACTIVE; }

    /**
     * Example: after three swings where two landed, swings is 3, hits is 2 and misses is 1.
     */
    public void onHit(boolean isCrit) {
        hits++; swings++; misses = swings - hits;
        combo++;
        if (combo > bestCombo) bestCombo = combo;
        if (isCrit) { crits++; }
    }

    /**
     * A swing without a hit closes the current combo before the miss is logged.
     */
    public void onSwing() {
        swings++; misses = swings - hits;
        endCombo();
        log("Miss (swing registered)");
    }

    public void onHitTaken(boolean wasKb) {
        hitsTaken++;
        lastHitWasKb = wasKb;
        // The note is built before endCombo, because endCombo zeroes combo and the broken length
        // would be lost.
        String comboNote = combo > 0 ? " · combo broken at " + combo : "";
        endCombo();
        log((wasKb ? "Hit Taken (KB)" : "Hit Taken") + comboNote);
    }

    /**
     * Example: 0.89 counts as too early, both 0.9 and exactly 1.0 count as perfect, and 1.01
     * counts as late.
     */
    public void onCooldownHit(float cooldown) {
        if (cooldown < 0.9f)        cooldownTooEarly++;
        else if (cooldown <= 1.0f)  cooldownPerfect++;
        else                   cooldownLate++;
    }

    public void onKnockbackReceived() {
        // Knockback outside an ACTIVE fight is ignored, so the counters and timestamps keep their
        // previous values.
        if (!isActive()) return;
        kbTaken++;
        kbTicksAgo = 0;
        kbReceivedMs = System.currentTimeMillis();
    }

    public void onReach(double dist) { reachHits++; reachTotal += dist; }

    /**
     * Zero marks "no previous sample", so the first sample after a reset or a lost target can
     * never trigger a flag.
     */
    private double prevDeltaYaw = 0;
    private boolean overflickReady = false;

    // Flags an overflick when the yaw error to the target changes sign while staying small
    public void tickOverflick(class_1657 self,
                               class_1297 crosshair,
                               float yaw, float pitch) {
        // With no crosshair target the previous sample is cleared, so a sign change across a gap
        // in targeting is not counted; an already raised flag is kept.
        if (crosshair == null) { prevDeltaYaw = 0; return; }
        class_243 eye  = self.method_33571();
        class_243 targ = crosshair.method_5829().method_1005();
        class_243 diff = targ.method_1020(eye);
        double dist = Math.sqrt(diff.field_1352 * diff.field_1352 + diff.field_1350 * diff.field_1350);
        // Turns the horizontal offset to the target's box centre into a yaw in degrees, shifted by
        // 90 so it can be compared with the player's yaw.
        float targetYaw = (float) Math.toDegrees(Math.atan2(diff.field_1350, diff.field_1352)) - 90f;
        double dYaw = class_3532.method_15393(targetYaw - yaw);
        // Example: a previous error of 6 and a current error of -4 raise the flag, while a
        // previous error of 20 and a current error of -3 do not, because 20 is not under 15.
        if (prevDeltaYaw != 0
                && Math.signum(dYaw) != Math.signum(prevDeltaYaw)
                && Math.abs(dYaw) < 15 && Math.abs(prevDeltaYaw) < 15) {
            // The flag stays up until consumeOverflick reads it, so several sign changes before
            // that read count as one.
            overflickReady = true;
        }
        prevDeltaYaw = dYaw;
    }

    /**
     * One-shot read: it returns true once per raised flag and clears it.
     */
    public boolean consumeOverflick() {
        if (overflickReady) { overflickReady = false; return true; }
        return false;
    }

    /**
     * Closes an open combo into the average totals, and does nothing when combo is 0.
     */
    private void endCombo() {
        if (combo > 0) { comboCount++; comboTotal += combo; combo = 0; }
    }

    /**
     * Public twin of endCombo for callers outside the class, with the same effect.
     */
    public void flushCombo() {
        if (combo > 0) { comboCount++; comboTotal += combo; combo = 0; }
    }

    /**
     * Example: closed combos of 4, 3 and 2 give comboTotal 9 over comboCount 3, so the average is
     * 3.0.
     */
    public float getAvgCombo() {
        if (comboCount == 0) return 0f;
        return (float) comboTotal / comboCount;
    }

    /**
     * Integer percentage truncated toward zero, for example 2 hits in 3 attempts gives 66.
     */
    public int getAimAcc() {
        if (aimAttempts == 0) return 0;
        return (aimHits * 100) / aimAttempts;
    }

    /**
     * A start time of 0 means no fight was started, so the result is 0.
     */
    public int getDurationSeconds() {
        if (fightStartMs == 0) return 0;
        long end = state == FightState.ACTIVE ? System.currentTimeMillis() : fightEndMs;
        // Example: 65,400 ms elapsed divided by 1000 gives 65 seconds, with the remainder dropped.
        return (int) ((end - fightStartMs) / 1000);
    }

    public void onCartDetonated(boolean isCrossbow, long placedMs, boolean hitEnemy) {
        // With no placement time (placedMs of 0) the detonation is still counted but adds 0 ms,
        // which pulls the per-weapon averages down.
        long elapsed = placedMs > 0 ? System.currentTimeMillis() - placedMs : 0;
        cartsDetonated++;
        totalDetonateMs += elapsed;
        // Count and time are split by weapon, so xbowDetonateMs / xbowCartsDetonated gives the
        // crossbow average and bowDetonateMs / bowCartsDetonated the bow one.
        if (isCrossbow) { xbowCartsDetonated++; xbowDetonateMs += elapsed; }
        else            { bowCartsDetonated++; bowDetonateMs += elapsed; }
        if (hitEnemy) cartHits++;
        lastCartWasCrossbow = isCrossbow;
    }

    /**
     * Also clears the private overflick and crit-chain state, which has no other public way to be
     * reset.
     */
    public void reset() {
        state = FightState.IDLE;
        opponentName = kit = "";
        fightStartMs = fightEndMs = 0;
        swings = hits = misses = combo = bestCombo = 0;
        comboCount = comboTotal = 0;
        aimHits = aimAttempts = 0;
        crits = 0;
        hitsTaken = 0;
        shieldDealt = shieldAttempts = shieldReceived = 0;
        totalDamageDealt = playerStartHp = playerEndHp = enemyStartHp = enemyEndHp = 0;
        won = false;
        lungeSwaps = stunSlams = breachSwaps = densitySwaps = smashHits = 0;
        windChargesUsed = 0;
        maceSwings = 0; lastDisableForStunMs = 0; shieldStuns = 0;
        spearHits = 0;
        lungeSwapHits = 0;
        ticksSinceAxeHit = ticksSinceLungeSwap = -1;
        cartsDetonated = 0; cartPlacedMs = 0; totalDetonateMs = 0;
        bowCartsDetonated = 0; bowDetonateMs = 0;
        xbowCartsDetonated = 0; xbowDetonateMs = 0;
        cartHits = 0; selfDamageCount = 0;
        lastCartWasCrossbow = false;
        crossbowHits = bowHits = 0;
        prevDeltaYaw = 0; overflickReady = false;
        kbTaken = jumpResets = 0; kbTicksAgo = -1; kbReceivedMs = 0; lastHitWasKb = false;
        jumpResetTotalMs = 0; jumpResetCount = 0;
        cooldownTooEarly = cooldownPerfect = cooldownLate = 0;
        overflicks = 0;
        reachHits = 0; reachTotal = 0;
        shieldDisables = disableWindowHits = 0; lastDisableMs = 0;
        lastAxeHitMs = 0;
        prevEnemyBlocking = prevPlayerBlocking = false;
        totalDamageTaken = 0;
        currentCritChain = 0;bestCritChain = 0;totalCritChainLength = 0;critChainCount = 0;
    }
    /**
     * Forwards the text to the overlay's event feed, whether or not a fight is active.
     */
    public void log(String event) { DebugOverlay.logEvent(event); }
}
