// Stand-in for Minecraft's EntityHitResult; the mod reads nothing from it.
package net.minecraft;

public class class_3966 {
}
