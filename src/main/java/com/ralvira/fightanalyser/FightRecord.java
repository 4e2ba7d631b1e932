/*
 * Copies the counters of a CombatTracker into a per-fight record at the moment it is built, then
 * turns them into display strings and whole-number percentages. The constructor is the only place
 * data enters: it reads fields and getters from the tracker, computes average reach and stamps the
 * end time. Every format and get method only reads the stored fields and returns 0, "0", "No
 * data", a dash or a placeholder instead of dividing by zero.
 */
package com.ralvira.fightanalyser;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class FightRecord {
    public String opponentName;
    public String kit;
    public int durationSeconds;
    public boolean won;
    public float playerStartHp;
    public float playerEndHp;
    public float enemyStartHp;
    public float enemyEndHp;
    public int swings;
    public int hits;
    public int misses;
    public int combo;
    public int bestCombo;
    public float avgCombo;
    public float totalDamageDealt;
    public float totalDamageTaken;
    public int crits;
    public int bestCritChain;
    public float avgCritChain;
    public int hitsTaken;
    public int shieldDealt;
    public int shieldAttempts;
    public int shieldReceived;
    public int cooldownTooEarly;
    public int cooldownPerfect;
    public int jumpResets;    // total jump resets this fight
    public int kbTaken;     // times you got knocked back
    public final long jumpResetTotalMs;  // sum of jump reset delays in ms
    public final int  jumpResetCount;    // number of jump resets that had timing data
    public int overflicks;    // total overflicks this fight
    public int aimHits;
    public int aimAttempts;
    public double avgReach;
    public int shieldDisables;
    public int disableWindowHits;
    public int bowCartsDetonated;
    public long bowDetonateMs;      // sum so we can compute avg
    public int xbowCartsDetonated;
    /**
     * Sum of crossbow detonation delays in ms, divided by xbowCartsDetonated in formatXbowCartAvg.
     */
    public long xbowDetonateMs;
    public int cartHits;
    public int selfDamageCount;
    public int cartsDetonated;
    public int smashHits;       // how many times a mace smash hit this fight
    public int maceSwings;      // how many times you swung with a mace
    public int windChargesUsed; // wind charges used this fight
    public int spearHits;
    public int lungeSwapHits;
    public int lungeSwaps;
    public int stunSlams;
    public boolean smashRegisteredThisTick = false;
    /**
     * Epoch milliseconds from the constructor; 0 means no time was set and makes formatTimestamp
     * print a placeholder.
     */
    public long endedAtMs = 0;

    public FightRecord(CombatTracker t) {
        this.opponentName   = t.opponentName;
        this.kit            = t.kit;
        this.durationSeconds = t.getDurationSeconds();
        this.won            = t.won;
        this.playerStartHp  = t.playerStartHp;
        this.playerEndHp    = t.playerEndHp;
        this.enemyStartHp   = t.enemyStartHp;
        this.enemyEndHp     = t.enemyEndHp;
        this.swings         = t.swings;
        this.hits           = t.hits;
        this.misses         = t.misses;
        this.combo          = t.combo;
        this.bestCombo = t.bestCombo;
        this.avgCombo = t.getAvgCombo();
        this.bestCritChain = t.bestCritChain;
        this.avgCritChain  = t.getAvgCritChain();
        this.totalDamageDealt= t.totalDamageDealt;
        this.totalDamageTaken= t.totalDamageTaken;
        this.crits          = t.crits;
        this.hitsTaken      = t.hitsTaken;
        this.shieldDealt    = t.shieldDealt;
        this.shieldAttempts = t.shieldAttempts;
        this.shieldReceived = t.shieldReceived;
        // The end time is taken from the clock when the record is built, not read from the
        // tracker.
        this.endedAtMs         = System.currentTimeMillis();
        this.cooldownTooEarly   = t.cooldownTooEarly;
        this.cooldownPerfect = t.cooldownPerfect;
        this.jumpResets = t.jumpResets;
        this.kbTaken = t.kbTaken;
        this.overflicks = t.overflicks;
        this.aimHits = t.aimHits;
        this.aimAttempts = t.aimAttempts;
        // Average over the hits that carried reach data, e.g. reachTotal 9.0 over 3 reachHits
        // gives 3.0; with no such hits it stores 0.0 rather than dividing by zero.
        this.avgReach          = t.reachHits > 0 ? t.reachTotal / t.reachHits : 0.0;
        this.shieldDisables = t.shieldDisables;
        this.disableWindowHits = t.disableWindowHits;
        this.jumpResetTotalMs = t.jumpResetTotalMs;
        this.jumpResetCount   = t.jumpResetCount;
        this.bowCartsDetonated  = t.bowCartsDetonated;
        this.bowDetonateMs      = t.bowDetonateMs;
        this.xbowCartsDetonated = t.xbowCartsDetonated;
        this.xbowDetonateMs     = t.xbowDetonateMs;
        this.cartHits = t.cartHits;
        this.selfDamageCount = t.selfDamageCount;
        this.cartsDetonated = t.cartsDetonated;
        this.smashHits = t.smashHits;
        this.maceSwings = t.maceSwings;
        this.windChargesUsed = t.windChargesUsed;
        // Spearmace
        this.spearHits = t.spearHits;
        this.lungeSwapHits = t.lungeSwapHits;
        this.lungeSwaps = t.lungeSwaps;
        this.stunSlams= t.stunSlams;
        // A new record always starts with this flag cleared, whatever the field initializer says.
        this.smashRegisteredThisTick = false;
    }

    /**
     * Integer division truncates, e.g. 7 perfect and 3 too early gives 70 and "Good", while 69
     * perfect of 100 gives "Needs Work".
     */
    public String formatCooldownAvg() {
        int total = cooldownTooEarly + cooldownPerfect;
        if (total == 0) return "No data";
        int pct = (cooldownPerfect * 100) / total;
        return pct + "% perfect — " + (pct >= 70 ? "Good" : "Needs Work");
    }

    public String formatDuration() {
        // Under a minute shows seconds only; e.g. 125 seconds gives "2m 5s".
        if (durationSeconds < 60) return durationSeconds + "s";
        return (durationSeconds / 60) + "m " + (durationSeconds % 60) + "s";
    }

    /**
     * Formats in the system default time zone as day/month hour:minute, and is shared because
     * DateTimeFormatter is immutable.
     */
    private static final DateTimeFormatter TIMESTAMP_FMT =
            DateTimeFormatter.ofPattern("dd/MM HH:mm").withZone(ZoneId.systemDefault());

    public String formatTimestamp() {
        if (endedAtMs == 0) return "??:??";
        return TIMESTAMP_FMT.format(Instant.ofEpochMilli(endedAtMs));
    }

    /**
     * Whole values drop the decimal, others keep one: 40 damage over 10 s gives "4", 45 over 10
     * gives "4.5"; String.format uses the default locale's decimal separator.
     */
    public String formatDps() {
        if (durationSeconds == 0) return "0";
        float dps = totalDamageDealt / durationSeconds;
        if (dps == (int) dps) return String.valueOf((int) dps);
        return String.format("%.1f", dps);
    }

    /**
     * Same whole-or-one-decimal rule as formatDps, applied to the tracker's average combo.
     */
    public String formatAvgCombo() {
        if (avgCombo == (int) avgCombo) return String.valueOf((int) avgCombo);
        return String.format("%.1f", avgCombo);
    }

    public String formatAvgCritChain() {
        if (avgCritChain == (int) avgCritChain) return String.valueOf((int) avgCritChain);
        return String.format("%.1f", avgCritChain);
    }

    /**
     * Truncated percentage of swings that hit, e.g. 7 hits from 9 swings gives 77.
     */
    public int getHitAcc() {
        if (swings == 0) return 0;
        return (hits * 100) / swings;
    }

    public int getAimAcc() {
        if (aimAttempts == 0) return 0;
        return (aimHits * 100) / aimAttempts;
    }

    /**
     * Measured against hits, not swings, so misses do not lower the crit rate.
     */
    public int getCritRate() {
        if (hits == 0) return 0;
        return (crits * 100) / hits;
    }

    /**
     * Uses hitsTaken, so this is hits received per second, e.g. 15 over 10 s gives "1.5".
     */
    public String formatHitsPerSecond() {
        if (durationSeconds == 0) return "0";
        float h = (float) hitsTaken / durationSeconds;
        if (h == (int) h) return String.valueOf((int) h);
        return String.format("%.1f", h);
    }

    /**
     * Numerator is shieldDisables, not shieldDealt.
     */
    public int getShieldAcc() {
        if (shieldAttempts == 0) return 0;
        return (shieldDisables * 100) / shieldAttempts;
    }

    /**
     * E.g. 600 ms over 3 timed resets averages 200, rated "Good"; 150 or less is "GREAT", up to
     * 400 "Okay", above that "Bad".
     */
    public String formatAvgJumpResetMs() {
        if (jumpResetCount == 0) return "—";
        long avg = jumpResetTotalMs / jumpResetCount;
        String rating = avg <= 150 ? "GREAT" : avg <= 250 ? "Good" : avg <= 400 ? "Okay" : "Bad";
        return avg + "ms (" + rating + ")";
    }

    /**
     * Truncated integer average in ms, e.g. 500 ms over 3 carts gives "166ms".
     */
    public String formatBowCartAvg() {
        if (bowCartsDetonated == 0) return "—";
        return (bowDetonateMs / bowCartsDetonated) + "ms";
    }

    public String formatXbowCartAvg() {
        if (xbowCartsDetonated == 0) return "—";
        return (xbowDetonateMs / xbowCartsDetonated) + "ms";
    }

    /**
     * Share of detonated carts that hit, truncated like the other percentages.
     */
    public int getCartAcc() {
        if (cartsDetonated == 0) return 0;
        return (cartHits * 100) / cartsDetonated;
    }

    /**
     * Counts smash hits against every mace swing.
     */
    public int getSmashAcc() {
        if (maceSwings == 0) return 0;
        return (smashHits * 100) / maceSwings;
    }

    public int getLungeAcc() {
        if (lungeSwaps == 0) return 0;
        return (lungeSwapHits * 100) / lungeSwaps;
    }
}
