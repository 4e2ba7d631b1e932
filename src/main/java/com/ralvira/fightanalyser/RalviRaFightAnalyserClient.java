package com.ralvira.fightanalyser;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1743;
import net.minecraft.class_1792;
import net.minecraft.class_1934;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_640;
import net.minecraft.class_7923;
import net.minecraft.class_9362;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class RalviRaFightAnalyserClient implements ClientModInitializer {

    public static class_304 toggleHudKey;
    public static class_304 toggleDebugKey;
    public static class_304 toggleFightKey;

    private static final class_304.class_11900 CATEGORY =
            new class_304.class_11900(class_2960.method_60655("fightanalyser", "general"));

    private float  prevCooldown   = 1.0f;
    private boolean hitThisTick    = false;
    private boolean critThisTick   = false;
    private int  prevHurtTime  = 0;   // for detecting fresh damage
    private float prevEnemyHp  = -1f;
    /**
     * A start value of 99 is far outside the 5-tick attribution window, so no damage is credited
     * before a real swing.
     */
    private int  ticksSinceHit = 99; // ticks since last hit (for damage attribution)
    private float prevPlayerHp = 0f;
    private int  enemyMissingTicks    = 0;
    private static final int ENEMY_MISSING_THRESHOLD = 4; // ~200ms before concluding disconnect
    private double prevVx = 0, prevVz = 0;
    private boolean prevJumpDown = false;   // jump key state last tick
    private String  prevMainHandId = "";    // tracks weapon switches
    private long   lastMaceHitMs    = 0;           // cooldown guard to prevent double-counting mace hits
    private long   maceEquippedMs   = 0;           // when mace was last equipped
    private float  prevSpearCooldown = 1f;         // spear cooldown from last tick
    private int    ticksSinceSpearEdge = 99;        // how many ticks ago spear cooldown edge was detected
    private boolean prevHadWindCharge = false;       // was holding wind charge last tick
    private String  prevPrevMainHandId = "";
    private boolean cartInSequence  = false;
    private boolean crossbowSequence = false;
    private long   cartSequencePlacedMs = 0;
    private int    ticksSinceCart      = 99;
    private class_1297 trackedCart     = null;       // the specific cart the sequence is tracking

    @Override
    public void onInitializeClient() {
        toggleHudKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.fightanalyser.toggle_hud",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_Y,
                CATEGORY
        ));

        toggleDebugKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.fightanalyser.toggle_debug",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_H,
                CATEGORY
        ));

        toggleFightKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.fightanalyser.toggle_fight",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_R,
                CATEGORY
        ));

        ClientCommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess) -> registerCommands(dispatcher)
        );

        // Detect when player swings at an entity
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            class_310 client = class_310.method_1551();
            // Only the local player's main-hand attacks are recorded. Every exit returns the same
            // value, whatever gets tracked.
            if (client.field_1724 == null || player != client.field_1724) return class_1269.field_5811;
            if (hand != class_1268.field_5808) return class_1269.field_5811;

            CombatTracker tracker = CombatTracker.get();
            if (!tracker.isActive()) return class_1269.field_5811;

            if (entity instanceof class_1657 target) {
                hitThisTick = true;
                String weaponId = client.field_1724.method_6047().method_7909().method_7876();
                boolean isSpear = weaponId.contains("spear");
                boolean isMace  = client.field_1724.method_6047().method_7909() instanceof class_9362;
                // Grace window: mace equipped less than 150ms ago
                boolean maceSwitchedIn = isMace
                        && System.currentTimeMillis() - maceEquippedMs < 150;

                if (client.field_1724.method_6047().method_7909() instanceof class_1743 && target.method_6039())
                    tracker.shieldAttempts++;

                if (isSpear && !target.method_6039())
                    tracker.spearHits++;

                long nowMs = System.currentTimeMillis();
                // The strict 100 ms guard merges callbacks that arrive close together. Hits at
                // 1000 and 1050 ms count as one mace swing, and a further hit at 1150 ms counts
                // again.
                if (isMace && !target.method_6039() && nowMs - lastMaceHitMs > 100) {
                    lastMaceHitMs = nowMs;
                    tracker.maceSwings++;
                    // Smash = airborne with enough fall distance
                    boolean isSmash = !client.field_1724.method_24828() && client.field_1724.field_6017 > 1.5;
                    if (isSmash) {
                        tracker.smashHits++;
                        // A disable opens the 3000 ms stun window once. Clearing the stamp to 0
                        // means one shield disable yields at most one Stun-Slam.
                        boolean recentDisable = tracker.lastDisableForStunMs > 0
                                && System.currentTimeMillis() - tracker.lastDisableForStunMs <= 3000;
                        if (recentDisable) { tracker.stunSlams++; tracker.lastDisableForStunMs = 0; tracker.log("Stun-Slam!"); }
                        tracker.log("Smash!");
                    }
                    // Lunge Swap Hit: mace hit within 15 ticks of snapping to a spear
                    if (tracker.ticksSinceLungeSwap >= 0 && tracker.ticksSinceLungeSwap <= 15) {
                        tracker.lungeSwapHits++;
                        tracker.log("Lunge Swap Hit");
                    }
                }

            }
            // This runs for every attacked entity, not just players. A swing at any entity
            // therefore opens the 5-tick damage window and snapshots the crit state, while
            // hitThisTick stays player-only.
            ticksSinceHit = 0;
            // Snapshot crit conditions NOW (before vanilla clears them next tick)
            critThisTick = !client.field_1724.method_24828()
                    && client.field_1724.field_6017 > 0f
                    && !client.field_1724.method_5799()
                    && !client.field_1724.method_5771()
                    && !client.field_1724.method_5624();

            // Track last swing time for axe-shield disable window
            class_1792 swingItem = client.field_1724.method_6047().method_7909();
            if (swingItem instanceof class_1743) {
                CombatTracker.get().lastAxeHitMs = System.currentTimeMillis();
                tracker.ticksSinceAxeHit = 0;
            }

            return class_1269.field_5811;
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The loop drains all queued presses. A return here exits the whole tick handler, not
            // just the loop.
            while (toggleHudKey.method_1436()) {
                if (client.field_1724 == null) return;
                if (client.field_1755 instanceof FightHudScreen) {
                    client.method_1507(null);
                } else {
                    client.method_1507(new FightHudScreen());
                }
            }

            while (toggleDebugKey.method_1436()) {
                DebugOverlay.visible = !DebugOverlay.visible;
            }

            // From IDLE or ENDED this starts a new fight. Only ACTIVE stops.
            while (toggleFightKey.method_1436()) {
                if (client.field_1724 == null) return;
                CombatTracker tracker = CombatTracker.get();
                if (tracker.state == CombatTracker.FightState.ACTIVE) {
                    stopFight(client, false, false);
                } else {
                    startFight(client);
                }
            }

            if (client.field_1724 == null) return;
            CombatTracker tracker = CombatTracker.get();

            // Detect kit while waiting (before or between fights)
            if (tracker.state != CombatTracker.FightState.ACTIVE) {
                // The kit is re-detected every tick outside a fight and is frozen once the fight
                // starts.
                tracker.kit = KitDetector.detect();
            }

            tracker.playerEndHp = client.field_1724.method_6032();

            if (tracker.state == CombatTracker.FightState.ACTIVE) {
                // Both windows count up from 0 and close to -1 once past their limit. The axe
                // window allows 10 ticks and the lunge window 15. A value of -1 is never advanced.
                if (tracker.ticksSinceAxeHit >= 0) tracker.ticksSinceAxeHit++;
                if (tracker.ticksSinceLungeSwap >= 0) tracker.ticksSinceLungeSwap++;
                if (tracker.ticksSinceAxeHit > 10) tracker.ticksSinceAxeHit = -1;
                if (tracker.ticksSinceLungeSwap > 15) tracker.ticksSinceLungeSwap = -1;

                if (client.field_1724.method_29504()) {
                    tracker.log("You died — fight ended");
                    // Ending is deferred with client.execute, so the state stays ACTIVE until the
                    // queued task runs. The early return keeps the rest of this tick from
                    // recording stats. If more than one stop gets queued, the ENDED guard in
                    // stopFight saves the fight only once.
                    client.execute(() -> stopFight(client, false, true));
                    return;
                }

                ticksSinceHit++;

                // Enemy tracking — direct entity lookup by name
                class_1657 opponent = findTrackedOpponent(client, tracker.opponentName);
                if (opponent != null) {
                    float currentEnemyHp = opponent.method_6032();
                    tracker.enemyEndHp = currentEnemyHp;

                    // Check tab list first — if already in spectator, fight is over
                    class_1934 enemyGameMode = getGameMode(client, tracker.opponentName);
                    if (enemyGameMode == class_1934.field_9219) {
                        tracker.log("Enemy entered spectator — match ended (win)");
                        client.execute(() -> stopFight(client, true, true));
                        return;
                    }

                    enemyMissingTicks = 0;

                    // Track total damage dealt when enemy loses HP
                    if (prevEnemyHp >= 0 && currentEnemyHp < prevEnemyHp && ticksSinceHit <= 5) {
                        tracker.totalDamageDealt += (prevEnemyHp - currentEnemyHp);
                    }

                    prevEnemyHp = currentEnemyHp;

                    if (opponent.method_29504() || currentEnemyHp <= 0) {
                        tracker.log("Enemy died — fight ended");
                        client.execute(() -> stopFight(client, true, true));
                        return;
                    }
                } else {
                    // Entity gone — could be spectating, teleporting, or disconnected.
                    enemyMissingTicks++;
                    // The first missing tick adds a log line. Later ticks rewrite that same line,
                    // so the counter shows as a single entry.
                    if (enemyMissingTicks == 1) {
                        tracker.log("Enemy missing [1/" + ENEMY_MISSING_THRESHOLD + "]");
                    } else {
                        DebugOverlay.editLastEvent("Enemy missing [" + enemyMissingTicks + "/" + ENEMY_MISSING_THRESHOLD + "]");
                    }

                    // Check tab list for spectator
                    class_1934 enemyGameMode = getGameMode(client, tracker.opponentName);
                    if (enemyGameMode == class_1934.field_9219) {
                        tracker.log("Enemy in spectator (tab list) — match ended (win)");
                        client.execute(() -> stopFight(client, true, true));
                        return;
                    }

                    // Four consecutive missing ticks end the fight as a win. Seeing the opponent
                    // on any tick resets the count to 0.
                    if (enemyMissingTicks >= ENEMY_MISSING_THRESHOLD) {
                        tracker.log("Enemy disappeared — fight ended (win)");
                        client.execute(() -> stopFight(client, true, true));
                        return;
                    }
                    // Reset enemyHp baseline so we don't miscalculate damage after silence
                    prevEnemyHp = -1f;
                }

                // Detect swing via cooldown reset.
                // Hit vs miss is determined by hitThisTick, set by the attack callback.
                float cooldown = client.field_1724.method_7261(0f);
                class_1792 currentItem = client.field_1724.method_6047().method_7909();
                String currentItemId = currentItem.method_7876();
                boolean isWeaponNow = currentItem instanceof class_1743 || currentItemId.contains("sword");
                boolean itemSwitched = !currentItemId.equals(prevMainHandId);
                // A swing is a drop to below 0.1 in a single tick, from any charge, with a sword or
                // axe in hand. A tick where the main-hand id changed is not taken as a swing.
                if (prevCooldown > cooldown && cooldown < 0.1f && isWeaponNow && !itemSwitched) {
                    if (hitThisTick) {
                        tracker.aimAttempts++;
                        class_1297 pick = class_310.method_1551().field_1692;
                        class_1657 aimOpp = findTrackedOpponent(client, tracker.opponentName);
                        if (pick != null && aimOpp != null && pick == aimOpp) {
                            tracker.aimHits++;
                        }

                        tracker.onHit(critThisTick);

                        tracker.onCritResult(critThisTick);

                        // Reach
                        class_1657 opp = findTrackedOpponent(client, tracker.opponentName);
                        if (opp != null) {
                            double dist = client.field_1724.method_5739(opp);
                            tracker.onReach(dist);
                        }

                        // Cooldown accuracy — use prevCooldown which has the actual pre-reset value
                        tracker.onCooldownHit(prevCooldown);

                        boolean hittingWithSword = currentItemId.contains("sword");
                        // Sword hit within 5s of disabling the enemy's shield
                        if (hittingWithSword && tracker.lastDisableMs > 0
                                && System.currentTimeMillis() - tracker.lastDisableMs <= 5000) {
                            tracker.disableWindowHits++;
                            tracker.log("Disable Window Hit");
                        }

                        String cdLabel = (prevCooldown < 0.9f) ? "Early" : "Perfect";
                        String critMark = critThisTick ? " ★ crit" : "";
                        tracker.log("Hit (combo " + tracker.combo + ")" + critMark + " · " + cdLabel);
                    } else {
                        // Track aim attempts for sword/axe swings that missed
                        class_1792 swingItem = client.field_1724.method_6047().method_7909();
                        boolean isWeapon = swingItem instanceof class_1743
                                || swingItem.method_7876().contains("sword");
                        if (isWeapon) {
                            tracker.aimAttempts++;
                            class_1297 pick = class_310.method_1551().field_1692;
                            class_1657 aimOpp = findTrackedOpponent(client, tracker.opponentName);
                            if (pick != null && aimOpp != null && pick == aimOpp) {
                                tracker.aimHits++;
                            }
                            tracker.onSwing(); // resets combo
                            tracker.onCritResult(false); // miss
                        }
                    }
                }

                tracker.tickOverflick(
                        client.field_1724,
                        class_310.method_1551().field_1692,
                        client.field_1724.method_36454(),
                        client.field_1724.method_36455()
                );

                // Overflick fire: missed swing frame → recent overflick?
                boolean swingMiss = prevCooldown > cooldown && cooldown < 0.1f && !hitThisTick;
                if (swingMiss && tracker.consumeOverflick()) {
                    tracker.overflicks++;
                    tracker.log("Overflick");
                }

                // Shield disable: enemy was blocking, now not, and axe hit recently
                class_1657 disableOpp = findTrackedOpponent(client, tracker.opponentName);
                if (disableOpp != null) {
                    boolean enemyBlockingNow = disableOpp.method_6039();
                    // prevEnemyBlocking is written later in this tick, so this compares last tick
                    // with now. A disable needs blocking to stop within 1200 ms of an axe hit.
                    if (tracker.prevEnemyBlocking && !enemyBlockingNow) {
                        boolean recentAxeHit = tracker.lastAxeHitMs > 0
                                && System.currentTimeMillis() - tracker.lastAxeHitMs <= 1200;
                        if (recentAxeHit) {
                            tracker.shieldDisables++;
                            tracker.lastDisableMs = System.currentTimeMillis();
                            tracker.lastDisableForStunMs = System.currentTimeMillis();
                            // Clearing lastAxeHitMs means one axe hit can count one disable. The
                            // two stamps feed separate windows: 5 s for sword hits and 3 s for
                            // Stun-Slam, which is consumed separately.
                            tracker.lastAxeHitMs = 0;
                            tracker.log("Shield Disabled!");
                        }
                    }
                }

                // The attack callback sets these flags and they are cleared only here, after every
                // reader in this tick. A swing that hits is therefore seen exactly once.
                hitThisTick = false;
                critThisTick = false;
                // prevCooldown is saved only after both swing tests, the hit/miss branch and
                // swingMiss, have read last tick's value. Saving it earlier would hide the drop
                // from the second test.
                prevCooldown = cooldown;

                // Cart detonation tracking — detect when holding cart (placed)
                boolean holdingCart = currentItemId.contains("tnt_minecart");
                boolean holdingXbow = currentItemId.contains("crossbow");
                boolean holdingFS = currentItemId.contains("flint_and_steel");

                // Switched from cart to something else → cart was placed this tick
                if (prevMainHandId.contains("tnt_minecart") && !holdingCart) {
                    cartInSequence   = true;
                    cartSequencePlacedMs = System.currentTimeMillis();
                    crossbowSequence = (holdingFS || holdingXbow);
                    ticksSinceCart = 0;
                    tracker.cartPlacedMs = cartSequencePlacedMs;
                    trackedCart = null;
                }

                // Lock onto the first TNT minecart entity found in the world. Its entity can arrive
                // ticks after the placement, so the search runs each tick until one is found.
                if (cartInSequence && trackedCart == null && client.field_1687 != null) {
                    for (class_1297 e : client.field_1687.method_18112()) {
                        if (class_7923.field_41177.method_10221(e.method_5864()).toString()
                                .equals("minecraft:tnt_minecart")) {
                            trackedCart = e;
                            break;
                        }
                    }
                }

                if (cartInSequence) {
                    // ticksSinceCart is set to 0 at placement and incremented in the same tick, so
                    // the first check sees 1.
                    ticksSinceCart++;

                    boolean neverFound = (trackedCart == null);
                    boolean cartGone   = neverFound || !trackedCart.method_5805();

                    // If the cart was found and is gone within 6 ticks, it counts as an instant
                    // detonation. If it is gone later, it counts as a hit timed from placement.
                    // Past 40 ticks unfound, it counts as a miss.
                    if (cartGone) {
                        if (!neverFound && ticksSinceCart <= 6) {
                            // Instantly detonated — 0-3 tick case.
                            tracker.onCartDetonated(crossbowSequence, cartSequencePlacedMs, true);
                            String tag = crossbowSequence ? "xbow" : "bow";
                            tracker.log("Cart Det. " + tag + " · instacart");
                            cartInSequence = false; ticksSinceCart = 99; trackedCart = null;
                        } else if (!neverFound) {
                            // Entity was tracked and confirmed dead — measure from placement
                            tracker.onCartDetonated(crossbowSequence, cartSequencePlacedMs, true);
                            String tag = crossbowSequence ? "xbow" : "bow";
                            long ms = System.currentTimeMillis() - cartSequencePlacedMs;
                            tracker.log("Cart Det. " + tag + " · " + ms + "ms");
                            cartInSequence = false; ticksSinceCart = 99; trackedCart = null;
                        } else if (ticksSinceCart > 40) {
                            // Cart never found and timed out — missed shot
                            tracker.onCartDetonated(crossbowSequence, cartSequencePlacedMs, false);
                            tracker.log("Cart Det. " + (crossbowSequence ? "xbow" : "bow") + " · MISS");
                            cartInSequence = false; ticksSinceCart = 99; trackedCart = null;
                        }
                    }
                }

                boolean holdingSpear = currentItemId.contains("spear");

                // Lunge Swap Start: switched TO spear while moving fast = lunge swap
                if (!prevMainHandId.contains("spear") && holdingSpear) {
                    // Speed is the sum of the absolute horizontal components. For example, 0.20 +
                    // 0.15 = 0.35 passes the 0.30 cutoff.
                    double spd = Math.abs(client.field_1724.method_18798().field_1352)
                            + Math.abs(client.field_1724.method_18798().field_1350);
                    if (spd > 0.30) { tracker.lungeSwaps++; tracker.ticksSinceLungeSwap = 0; tracker.log("Lunge Swap"); }
                }

                // Track when mace is equipped (for smash grace window)
                if (currentItemId.contains("mace") && !prevMainHandId.contains("mace"))
                    maceEquippedMs = System.currentTimeMillis();

                // prevMainHandId is overwritten only here, after every check this tick that
                // compares the old main-hand id with the new one (swing, cart placement, lunge
                // swap, mace equip). Moving it earlier would make all of those see no change.
                prevMainHandId = currentItemId;

                // Self-damage: hurtTime went up from an explosion
                int hurtTime = client.field_1724.field_6235;
                String dmgSrc = client.field_1724.method_6081() != null
                        ? client.field_1724.method_6081().method_48792().comp_1242() : "";

                // dmgSrc is "" when there is no recent damage source, so no explosion is counted
                // then. An explosion during a cart sequence ends the sequence as a failed
                // detonation.
                if (hurtTime > prevHurtTime && dmgSrc.equals("explosion")) {
                    tracker.selfDamageCount++;
                    if (cartInSequence) {
                        tracker.onCartDetonated(crossbowSequence, cartSequencePlacedMs, false);
                        // If the placement time is 0, the log shows 0 ms instead of a span
                        // measured from the epoch.
                        long ms = cartSequencePlacedMs > 0
                                ? (System.currentTimeMillis() - cartSequencePlacedMs) : 0;
                        tracker.log("Cart Det. " + (crossbowSequence ? "xbow" : "bow") + " · " + ms + "ms · SELF DMG");
                        cartInSequence = false; ticksSinceCart = 99;
                    }
                }

                // Track if enemy is blocking (for shield received counter)
                class_1657 opp = findTrackedOpponent(client, tracker.opponentName);
                boolean enemyBlocking = opp != null && opp.method_6039();
                boolean playerBlocking = client.field_1724.method_6039();

                // Damage taken: hurtTime increased = just got hurt (fall and pearl damage excluded)
                if (hurtTime > prevHurtTime) {
                    String lastDamage = client.field_1724.method_6081() != null
                            ? client.field_1724.method_6081().method_48792().comp_1242() : "";

                    // Exclude fall damage so it doesn't inflate combo
                    boolean isFall = lastDamage.equals("fall");
                    boolean isPearlDamage = lastDamage.equals("ender_pearl");

                    if (!isFall && !isPearlDamage) {
                        // Knockback detection: velocity > threshold = player was knocked back (not pearl)
                        double cvx = client.field_1724.method_18798().field_1352;
                        double cvz = client.field_1724.method_18798().field_1350;
                        // Either horizontal component above 0.15 right after the hurt tick counts
                        // as knockback.
                        boolean wasKb = Math.abs(cvx) > 0.15 || Math.abs(cvz) > 0.15;

                        tracker.onHitTaken(wasKb);

                        // prevPlayerHp is -1 on the first active tick, so nothing is added then.
                        // Otherwise a drop from 20 to 13 adds 7.
                        float dmgTaken = prevPlayerHp > 0 ? prevPlayerHp - client.field_1724.method_6032() : 0;
                        if (dmgTaken > 0) tracker.totalDamageTaken += dmgTaken;
                    }
                    // isPearlDamage: no-op — don't spike hitsTaken or break combo
                }

                // Shield received: player was blocking, now took damage while not blocking
                if (tracker.prevPlayerBlocking && !playerBlocking && hurtTime > prevHurtTime) {
                    tracker.shieldReceived++;
                    tracker.log("Your Shield Broken");
                }

                // These are saved after every reader above, so next tick compares against this
                // tick.
                prevHurtTime  = hurtTime;
                tracker.prevEnemyBlocking  = enemyBlocking;
                tracker.prevPlayerBlocking = playerBlocking;

                // Also detect knockback even if no hurtTime spike (some hits are pure KB)
                double currentVx = client.field_1724.method_18798().field_1352;
                double currentVz = client.field_1724.method_18798().field_1350;
                // A spike needs one horizontal component to grow by more than 0.15 over last tick
                // and to exceed 0.25. For example, vx going from 0.05 to 0.30 qualifies. It is
                // counted only when method_24828 is true, the inverse of the airborne test.
                boolean velocitySpike = (Math.abs(currentVx) > Math.abs(prevVx) + 0.15
                        || Math.abs(currentVz) > Math.abs(prevVz) + 0.15)
                        && (Math.abs(currentVx) > 0.25 || Math.abs(currentVz) > 0.25);
                if (velocitySpike && client.field_1724.method_24828()) {
                    tracker.onKnockbackReceived();
                }
                prevVx = currentVx;
                prevVz = currentVz;

                // Jump reset: detect fresh spacebar within 15 ticks of KB
                boolean jumpPressed = class_310.method_1551().field_1690.field_1903.method_1434();
                // Only the tick on which the key goes down counts. The reaction time is wall-clock
                // time since kbReceivedMs. For example, 200 ms rates Good, and 401 ms or more
                // rates Bad.
                boolean freshJump = jumpPressed && !prevJumpDown;
                if (freshJump && tracker.kbTicksAgo >= 0 && tracker.kbTicksAgo <= 15) {
                    tracker.jumpResets++;
                    long reactionMs = System.currentTimeMillis() - tracker.kbReceivedMs;
                    String rating = reactionMs <= 150 ? "GREAT"
                            : reactionMs <= 250 ? "Good"
                            : reactionMs <= 400 ? "Okay" : "Bad";
                    DebugOverlay.editLastEvent("Hit Taken (KB) → Jump Reset " + reactionMs + "ms (" + rating + ")");
                    tracker.log("Jump Reset — " + reactionMs + "ms (" + rating + ")");
                    tracker.jumpResetTotalMs += reactionMs;
                    tracker.jumpResetCount++;
                    tracker.kbTicksAgo = -1;
                }
                prevJumpDown = jumpPressed;

                // Tick down KB window
                if (tracker.kbTicksAgo >= 0) {
                    tracker.kbTicksAgo++;
                    if (tracker.kbTicksAgo > 15) tracker.kbTicksAgo = -1; // too late
                }

                // Build and display damage popup string every tick
                String you = client.field_1724.method_5477().getString();
                String enemy = tracker.opponentName;
                // The totals are truncated to whole numbers. The § pairs are Minecraft formatting
                // codes.
                String dmgBar = "§f(" + (int) tracker.totalDamageDealt + ") §9"
                        + you + " §f- §c" + enemy + " §f(" + (int) tracker.totalDamageTaken + ")";
                popup(client, dmgBar);

                prevPlayerHp = client.field_1724.method_6032();
            } else {
                // Idle — reset all transient state so nothing fires on re-engage
                prevCooldown        = client.field_1724.method_7261(0f);
                prevHurtTime        = client.field_1724.field_6235;
                prevEnemyHp         = -1f;
                ticksSinceHit       = 99;
                hitThisTick         = false;
                critThisTick        = false;
                enemyMissingTicks   = 0;
                prevVx              = 0;
                prevVz              = 0;
                tracker.kbTicksAgo  = -1;
                prevPlayerHp        = -1f; // -1 = not yet sampled
                tracker.prevEnemyBlocking  = false;
                tracker.prevPlayerBlocking = false;
                prevMainHandId      = client.field_1724.method_6047().method_7909().method_7876();
                cartInSequence      = false;
                crossbowSequence    = false;
                cartSequencePlacedMs = 0;
                ticksSinceCart      = 99;
                trackedCart         = null;
                prevSpearCooldown   = 1f;
                ticksSinceSpearEdge = 99;
                prevHadWindCharge   = false;
            }
        });

        HudRenderCallback.EVENT.register((graphics, tickDelta) -> DebugOverlay.render(graphics));

        ModUpdateChecker.checkAsync();
    }

    // --- Tab list game mode lookup ---

    private static class_1934 getGameMode(class_310 client, String name) {
        // Returns null when there is no connection or no matching tab entry. Null never matches
        // spectator, so the fight continues.
        if (client.method_1562() == null) return null;
        for (class_640 info : client.method_1562().method_45732()) {
            // The display name is preferred, and the profile name is used when it is absent. The
            // match against the tracked name is exact, and the profile name also matches when a
            // display name with a prefix is set.
            String playerName = info.method_2971() != null
                    ? info.method_2971().getString()
                    : info.method_2966().name();
            if (playerName.equals(name) || info.method_2966().name().equals(name)) return info.method_2958();
        }
        return null;
    }

    // --- Commands ---

    private void registerCommands(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        dispatcher.register(
            ClientCommandManager.literal("fight")
                .then(ClientCommandManager.literal("start")
                    .executes(ctx -> { startFight(class_310.method_1551()); return 1; }))
                .then(ClientCommandManager.literal("stop")
                    .executes(ctx -> { stopFight(class_310.method_1551(), false, false); return 1; }))
        );
    }

    // --- Fight lifecycle ---

    private static void startFight(class_310 client) {
        if (client.field_1724 == null) return;
        CombatTracker tracker = CombatTracker.get();

        // This picks the nearest other loaded player, with no range limit. If no player is found,
        // the tracker state is left unchanged.
        class_1657 opponent = findNearestPlayer(client);
        if (opponent == null) {
            popup(client, "§cNo player found");
            tracker.log("No player found");
            return;
        }

        String detectedKit = KitDetector.detect();
        tracker.reset();
        // The kit is detected before reset() and assigned after it, so the reset cannot overwrite
        // it.
        tracker.kit = detectedKit;
        tracker.opponentName = opponent.method_5477().getString();
        tracker.playerStartHp = client.field_1724.method_6032();
        tracker.enemyStartHp  = opponent.method_6032();
        tracker.fightStartMs  = System.currentTimeMillis();
        tracker.state = CombatTracker.FightState.ACTIVE;

        popup(client, "§aFight started vs " + tracker.opponentName);
        tracker.log("Fight started vs " + tracker.opponentName);
    }

    /**
     * @param won    true if the player won the fight
     * @param auto   true = end was auto-detected (selects the popup text)
     */
    private static void stopFight(class_310 client, boolean won, boolean auto) {
        CombatTracker tracker = CombatTracker.get();
        // An ENDED fight is left as is, so duplicate queued stops cannot save twice. IDLE only
        // resets and saves nothing. Only an ACTIVE fight is stamped and added to history.
        if (tracker.state == CombatTracker.FightState.ENDED) return;

        if (tracker.state == CombatTracker.FightState.IDLE) {
            tracker.reset();
            popup(client, "§7Fight reset");
            tracker.log("Fight reset");
            return;
        }

        tracker.flushCombo();
        tracker.won         = won;
        tracker.fightEndMs  = System.currentTimeMillis();
        // The state, won and fightEndMs are all set before the FightRecord is built from the
        // tracker.
        tracker.state       = CombatTracker.FightState.ENDED;

        FightRecord record = new FightRecord(tracker);
        FightHistory.get().add(record);

        if (auto) {
            popup(client, won ? "§aYou won! Fight saved." : "§cYou lost. Fight saved.");
        } else {
            popup(client, "§eFight ended — saved to history");
        }
        tracker.log("Fight ended — won: " + won);
    }

    private static class_1657 findNearestPlayer(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) return null;
        class_1657 localPlayer = client.field_1724;
        class_1657 nearest = null;
        // On equal distances the first player found is kept.
        double closestDist = Double.MAX_VALUE;
        for (class_1657 p : client.field_1687.method_18456()) {
            if (p == localPlayer) continue;
            double dist = localPlayer.method_5858(p);
            if (dist < closestDist) { closestDist = dist; nearest = p; }
        }
        return nearest;
    }

    private static class_1657 findTrackedOpponent(class_310 client, String name) {
        // A null or empty name never matches any player.
        if (client.field_1687 == null || name == null || name.isEmpty()) return null;
        for (class_1657 p : client.field_1687.method_18456()) {
            if (p.method_5477().getString().equals(name)) return p;
        }
        return null;
    }

    /**
     * Does nothing before the player exists.
     */
    private static void popup(class_310 client, String text) {
        if (client.field_1724 != null)
            client.field_1724.method_7353(class_2561.method_43470(text), true);
    }
}
