// Stand-in for Minecraft's DamageType; comp_1242 is its id (player, fall, explosion...).
package net.minecraft;

public record class_8110(String comp_1242) {
}
