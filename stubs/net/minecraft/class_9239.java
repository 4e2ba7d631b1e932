// Stand-in for Minecraft's WindChargeItem.
package net.minecraft;

public class class_9239 extends class_1792 {
    public class_9239(String id) { super(id); }
}
