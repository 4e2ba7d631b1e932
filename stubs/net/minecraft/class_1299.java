// Stand-in for Minecraft's EntityType.
package net.minecraft;

public record class_1299(String path) {
    public static final class_1299 PLAYER = new class_1299("player");
    public static final class_1299 TNT_MINECART = new class_1299("tnt_minecart");
}
