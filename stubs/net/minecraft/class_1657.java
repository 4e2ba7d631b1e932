// Stand-in for Minecraft's PlayerEntity, with the LivingEntity members the mod reads.
package net.minecraft;

public class class_1657 extends class_1297 {
    public float health = 20f;
    public boolean blocking;
    public int field_6235;
    public class_1282 recentDamage;
    public int ticksSinceLastAttack = 20;
    public String actionBar = "";
    private final class_1661 inventory = new class_1661();

    public class_1657(String name, double x, double z) { super(name, class_1299.PLAYER, x, z); }

    public float method_6032() { return health; }
    public boolean method_6039() { return blocking; }
    public class_1799 method_6047() { return inventory.method_5438(inventory.selectedSlot); }
    public boolean method_29504() { return health <= 0; }
    public class_1282 method_6081() { return recentDamage; }
    public class_1661 method_31548() { return inventory; }

    /** Attack-cooldown progress: a full swing takes 12.5 ticks. */
    public float method_7261(float tickDelta) { return Math.min(1f, (ticksSinceLastAttack + tickDelta) / 12.5f); }

    /** Prints the message; an action-bar message prints only when it changes. */
    public void method_7353(class_2561 message, boolean overlay) {
        String text = message.getString();
        if (overlay && text.equals(actionBar)) return;
        if (overlay) actionBar = text;
        System.out.println((overlay ? "[action bar] " : "") + text);
    }
}
