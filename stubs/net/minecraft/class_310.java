// Stand-in for Minecraft's MinecraftClient: plain state, a task queue and the tick.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 {
    private static class_310 instance;

    public class_1657 field_1724;
    public class_638 field_1687 = new class_638();
    public class_1297 field_1692;
    public class_437 field_1755;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    private final class_634 networkHandler = new class_634();
    private final class_1041 window = new class_1041();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    /** The new client becomes the running one, with the local player in its world. */
    public class_310(class_1657 player) {
        instance = this;
        field_1724 = player;
        join(player);
    }

    public static class_310 method_1551() { return instance; }

    /** A player enters the world and the tab list. */
    public void join(class_1657 player) {
        field_1687.players.add(player);
        field_1687.entities.add(player);
        networkHandler.entries.add(new class_640(new GameProfile(player.method_5477().getString())));
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    public class_634 method_1562() { return networkHandler; }
    public class_1041 method_22683() { return window; }

    public void execute(Runnable task) { tasks.add(task); }

    /** One tick: the queued tasks, the local player's timers, then the end-of-tick event. */
    public void method_1574() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        field_1724.ticksSinceLastAttack++;
        if (field_1724.field_6235 > 0) field_1724.field_6235--;
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
