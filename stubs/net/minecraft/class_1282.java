// Stand-in for Minecraft's DamageSource.
package net.minecraft;

public class class_1282 {
    private final class_8110 type;

    /**
     * Keeps no attacker or source entity, unlike the game's damage source.
     */
    public class_1282(class_8110 type) { this.type = type; }

    public class_8110 method_48792() { return type; }
}
