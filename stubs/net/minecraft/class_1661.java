// Stand-in for Minecraft's PlayerInventory: the hotbar alone.
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    public final class_1799[] hotbar = new class_1799[9];
    public int selectedSlot;

    public class_1661() { Arrays.fill(hotbar, new class_1799(new class_1792("air"))); }

    public class_1799 method_5438(int slot) { return hotbar[slot]; }
}
