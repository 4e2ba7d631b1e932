/*
 * Fills the hotbar through play and checks which kit name KitDetector.detect returns for each mix
 * of items.
 */
package com.ralvira.fightanalyser;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class KitDetectorTest extends ModTestBase {

    private static String kit(String... items) {
        // Unused slots are set to air so no items stay behind from the previous call.
        for (int slot = 0; slot < 9; slot++) play("hotbar " + slot + " " + (slot < items.length ? items[slot] : "air"));
        return KitDetector.detect();
    }

    @Test
    void kitRulesApplyInOrder() {
        assertEquals("Spearmace", kit("mace", "iron_spear", "wind_charge", "elytra"));
        assertEquals("Mace", kit("mace", "elytra", "wind_charge", "iron_sword"));
        assertEquals("Cart", kit("tnt_minecart", "crossbow", "iron_sword", "iron_axe"));
        assertEquals("Axe", kit("iron_sword", "iron_axe", "bow"));
        // The same items as the Axe kit plus a mace give SMP instead.
        assertEquals("SMP", kit("iron_sword", "iron_axe", "bow", "mace"));
        assertEquals("Tank", kit("iron_sword", "elytra"));
        assertEquals("SMP", kit("iron_sword", "crossbow"));
        assertEquals("unknown", kit("mace", "wind_charge", "iron_axe"));
    }
}
