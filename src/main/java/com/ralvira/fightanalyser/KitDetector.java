/*
 * Guesses a kit name from the items in the first nine inventory slots of field_1724, returning
 * "unknown" when that field is null or no rule matches. Each slot sets flags by item class or by
 * id substring, then the rules are tried in order and the first match wins.
 */
package com.ralvira.fightanalyser;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_1743;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_310;
import net.minecraft.class_9239;
import net.minecraft.class_9362;

@Environment(EnvType.CLIENT)
public class KitDetector {

    public static String detect() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return "unknown";
        class_1661 inv = mc.field_1724.method_31548();

        boolean hasMace = false, hasSpear = false, hasAxe = false;
        boolean hasBow = false, hasCrossbow = false, hasMinecart = false;
        boolean hasElytra = false, hasWindCharge = false, hasSword = false;

        // Only the hotbar slots are checked
        for (int i = 0; i < 9; i++) {
            class_1792 item = inv.method_5438(i).method_7909();
            String id = item.method_7876();
            if (item instanceof class_9362) hasMace = true;
            if (item instanceof class_1743) hasAxe = true;
            if (item instanceof class_1753) hasBow = true;
            if (item instanceof class_1764) hasCrossbow = true;
            if (item instanceof class_9239) hasWindCharge = true;
            // Matched by substring, so any item id containing the word sets the flag.
            if (id.contains("spear")) hasSpear = true;
            if (id.contains("sword")) hasSword = true;
            if (id.contains("elytra")) hasElytra = true;
            if (id.contains("minecart")) hasMinecart = true;
        }

        // Order decides ties: mace, spear, elytra and wind charge together give Spearmace, and a
        // sword with minecart and bow gives Cart before the sword rules are reached.
        if (hasMace && hasSpear && hasWindCharge) return "Spearmace";
        if (hasMace && hasElytra && hasWindCharge) return "Mace";
        if (hasMinecart && (hasBow || hasCrossbow)) return "Cart";
        if (hasSword && hasAxe && !hasMace && (hasBow || hasCrossbow)) return "Axe";
        if (hasSword && !hasAxe && !hasMace && !hasBow && !hasCrossbow) return "Tank";
        // Any remaining sword loadout lands here, e.g. sword and mace without wind charge.
        if (hasSword) return "SMP";
        return "unknown";
    }
}
