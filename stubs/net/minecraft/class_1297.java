// Stand-in for Minecraft's Entity: plain state that the host sets.
package net.minecraft;

public class class_1297 {
    private final class_2561 name;
    private final class_1299 type;
    public class_243 pos;
    public class_243 velocity = new class_243(0, 0, 0);
    public boolean onGround = true;
    public double field_6017;
    public float yaw, pitch;
    public boolean removed;

    public class_1297(String name, class_1299 type, double x, double z) {
        this.name = class_2561.method_43470(name);
        this.type = type;
        this.pos = new class_243(x, 0, z);
    }

    /**
     * Every type here has the player's 1.62 eye height and a 0.6 by 1.8 box, unlike the game.
     */
    public class_243 method_33571() { return new class_243(pos.field_1352, pos.field_1351 + 1.62, pos.field_1350); }

    public class_238 method_5829() {
        return new class_238(new class_243(pos.field_1352 - 0.3, pos.field_1351, pos.field_1350 - 0.3),
                new class_243(pos.field_1352 + 0.3, pos.field_1351 + 1.8, pos.field_1350 + 0.3));
    }

    public class_1299 method_5864() { return type; }
    /**
     * Health is not checked, so a dead player still counts as alive.
     */
    public boolean method_5805() { return !removed; }
    public class_2561 method_5477() { return name; }
    public class_243 method_18798() { return velocity; }
    public boolean method_24828() { return onGround; }
    // The stand-in world has no water or lava, and nobody sprints.
    public boolean method_5799() { return false; }
    public boolean method_5771() { return false; }
    public boolean method_5624() { return false; }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }

    public float method_5739(class_1297 other) { return (float) Math.sqrt(method_5858(other)); }

    public double method_5858(class_1297 other) {
        class_243 d = pos.method_1020(other.pos);
        return d.field_1352 * d.field_1352 + d.field_1351 * d.field_1351 + d.field_1350 * d.field_1350;
    }
}
