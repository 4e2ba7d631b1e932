/*
 * At the start of each tick of class_310, when field_1724 is set and the CombatTracker singleton
 * reports an active fight, passes field_1724, the shadowed field_1692 and the results of
 * method_36454 and method_36455 to tickOverflick.
 */
package com.ralvira.fightanalyser.mixin.client;

import com.ralvira.fightanalyser.CombatTracker;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public abstract class MinecraftClientMixin {

    /**
     * Shadowed so the mixin can read this field of the instance it is mixed into.
     */
    @Shadow public class_1297 field_1692;

    @Inject(method = "tick", at = @At("HEAD"))
    private void onTick(CallbackInfo ci) {
        class_310 mc = (class_310)(Object) this;
        if (mc.field_1724 == null) return;
        // Overflick checks run only while a fight is being tracked.
        if (!CombatTracker.get().isActive()) return;

        class_1297 target = field_1692; // entity under the crosshair
        CombatTracker.get().tickOverflick(
                mc.field_1724,
                target,
                mc.field_1724.method_36454(),
                mc.field_1724.method_36455()
        );
    }
}
