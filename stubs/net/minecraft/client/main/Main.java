// Stand-in for the game's start: loads the mod the way Fabric does, then a player drives the client from standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.*;
import org.lwjgl.glfw.GLFW;

public class Main {
    private static final Map<String, Integer> KEYS = Map.of("Y", GLFW.GLFW_KEY_Y, "H", GLFW.GLFW_KEY_H,
            "R", GLFW.GLFW_KEY_R, "SPACE", GLFW.GLFW_KEY_SPACE, "ESCAPE", GLFW.GLFW_KEY_ESCAPE);
    public static final CommandDispatcher<FabricClientCommandSource> DISPATCHER = new CommandDispatcher<>();
    private static final FabricClientCommandSource SOURCE = new FabricClientCommandSource() {};
    public static class_310 client;

    public static void main(String[] args) throws IOException {
        createClient();
        loadMods();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) if (!line.isBlank()) handle(line.trim());
    }

    /** A client whose world holds the local player, Player, at x 0, z 0. */
    public static class_310 createClient() {
        client = new class_310(new class_1657("Player", 0, 0));
        return client;
    }

    /** Like Fabric: each main entrypoint of fabric.mod.json, then each client one, then the client commands. */
    public static void loadMods() {
        JsonObject entrypoints;
        try (Reader r = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints");
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read fabric.mod.json", e);
        }
        for (JsonElement name : entrypoints.getAsJsonArray("main")) ((ModInitializer) create(name)).onInitialize();
        for (JsonElement name : entrypoints.getAsJsonArray("client")) ((ClientModInitializer) create(name)).onInitializeClient();
        // Fabric fires this when joining a world with real registry access; here it fires once at
        // load, with null.
        ClientCommandRegistrationCallback.EVENT.invoker().register(DISPATCHER, null);
    }

    private static Object create(JsonElement className) {
        try {
            // Only a class name with a no-argument constructor works here; Fabric also accepts
            // object entries and Class::member references.
            return Class.forName(className.getAsString()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    /** One line of the player's input; only wait and key let time pass. */
    public static void handle(String line) {
        if (line.startsWith("/")) {
            try {
                DISPATCHER.execute(line.substring(1), SOURCE);
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
            return;
        }
        String[] a = line.split("\\s+");
        class_1657 me = client.field_1724;
        try {
            switch (a[0]) {
                case "key" -> press(a[1]);
                case "wait" -> { for (int i = Integer.parseInt(a[1]); i > 0; i--) tick(); }
                case "attack" -> attack();
                case "look" -> client.field_1692 = a[1].equals("none") ? null : entity(a[1]);
                case "yaw" -> me.yaw = Float.parseFloat(a[1]);
                case "hotbar" -> me.method_31548().hotbar[Integer.parseInt(a[1])] = new class_1799(item(a[2]));
                case "select" -> me.method_31548().selectedSlot = Integer.parseInt(a[1]);
                case "spawn" -> client.join(new class_1657(a[1], Double.parseDouble(a[2]), Double.parseDouble(a[3])));
                case "cart" -> client.field_1687.entities.add(new class_1297("cart", class_1299.TNT_MINECART,
                        Double.parseDouble(a[1]), Double.parseDouble(a[2])));
                case "remove" -> {
                    class_1297 gone = entity(a[1]);
                    client.field_1687.players.remove(gone);
                    client.field_1687.entities.remove(gone);
                    gone.removed = true;
                }
                case "health" -> player(a[1]).health = Float.parseFloat(a[2]);
                case "hurt" -> {
                    me.health -= Float.parseFloat(a[1]);
                    me.field_6235 = 10;
                    me.recentDamage = new class_1282(new class_8110(a[2]));
                }
                case "velocity" -> me.velocity = new class_243(Double.parseDouble(a[1]), 0, Double.parseDouble(a[2]));
                case "fall" -> {
                    me.field_6017 = Double.parseDouble(a[1]);
                    me.onGround = me.field_6017 == 0;
                }
                case "block" -> player(a[1]).blocking = a[2].equals("on");
                case "spectator" -> client.method_1562().entries.stream()
                        .filter(e -> e.method_2966().name().equals(a[1])).findFirst()
                        .orElseThrow(IllegalArgumentException::new).gameMode = class_1934.field_9219;
                case "click" -> click(line.substring(line.indexOf(' ') + 1));
                case "render" -> render().forEach(System.out::println);
                default -> throw new IllegalArgumentException();
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            System.out.println("Not understood: " + line);
        }
    }

    /** One tick, 50 ms after the last, as in the game. */
    public static void tick() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        client.method_1574();
    }

    /** The key goes down for one tick; with a screen open only Escape reaches it, and closes it. */
    private static void press(String key) {
        Integer code = KEYS.get(key);
        if (code == null) throw new IllegalArgumentException();
        if (client.field_1755 != null) {
            if (code == GLFW.GLFW_KEY_ESCAPE) client.field_1755.method_25419();
            tick();
            return;
        }
        List<class_304> bound = Stream.concat(KeyBindingHelper.BINDINGS.stream(), Stream.of(client.field_1690.field_1903))
                .filter(b -> b.code == code).toList();
        bound.forEach(b -> b.setPressed(true));
        tick();
        bound.forEach(b -> b.setPressed(false));
    }

    /** A missed swing only restarts the cooldown; a swing at an entity asks the callback first. */
    private static void attack() {
        class_1657 me = client.field_1724;
        class_1297 target = client.field_1692;
        if (target == null || AttackEntityCallback.EVENT.invoker()
                .interact(me, client.field_1687, class_1268.field_5808, target, null) == class_1269.field_5811) {
            me.ticksSinceLastAttack = 0;
        }
    }

    /** One frame: the HUD, then the open screen; returns each text drawn, in order. */
    public static List<String> render() {
        class_332 g = new class_332();
        // Tick delta is fixed at 1, where the game passes the frame's partial tick.
        HudRenderCallback.EVENT.invoker().onHudRender(g, 1f);
        if (client.field_1755 != null) client.field_1755.method_25394(g, 0, 0, 1f);
        return g.texts;
    }

    private static void click(String label) {
        if (client.field_1755 == null) throw new IllegalArgumentException();
        client.field_1755.buttons.stream().filter(b -> b.method_25369().getString().contains(label)).findFirst()
                .orElseThrow(IllegalArgumentException::new).method_25306();
    }

    private static class_1297 entity(String name) {
        if (name.equals("me")) return client.field_1724;
        for (class_1297 e : client.field_1687.method_18112()) if (e.method_5477().getString().equals(name)) return e;
        throw new IllegalArgumentException();
    }

    private static class_1657 player(String name) {
        if (entity(name) instanceof class_1657 p) return p;
        throw new IllegalArgumentException();
    }

    private static class_1792 item(String id) {
        if (id.equals("mace")) return new class_9362(id);
        if (id.endsWith("_axe")) return new class_1743(id);
        return switch (id) {
            case "bow" -> new class_1753(id);
            case "crossbow" -> new class_1764(id);
            case "wind_charge" -> new class_9239(id);
            default -> new class_1792(id);
        };
    }
}
