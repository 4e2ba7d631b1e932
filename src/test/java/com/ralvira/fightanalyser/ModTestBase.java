package com.ralvira.fightanalyser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeEach;

/**
 * Loads the mod once, through the start's own loading code, and gives each test a new client with
 * no fight running.
 */
abstract class ModTestBase {

    static { Main.loadMods(); }

    @BeforeEach
    void freshClient() {
        Main.createClient();
        CombatTracker.get().reset();
        DebugOverlay.visible = false;
        // One idle tick clears the tick handler's state from earlier tests.
        Main.tick();
    }

    /** Plays the lines as a player types them and returns what the client printed. */
    static String play(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) Main.handle(line);
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    static class_1657 me() { return Main.client.field_1724; }

    static List<String> render() { return Main.render(); }

    static FightRecord latest() { return FightHistory.get().get(0); }

    /** A history as the next start of the game reads it from the saved file. */
    static FightHistory reloadedHistory() throws ReflectiveOperationException {
        Constructor<FightHistory> restart = FightHistory.class.getDeclaredConstructor();
        restart.setAccessible(true);
        return restart.newInstance();
    }
}
