/*
 * Shrinks any player registered in DroneRegistry to a drone-sized hitbox by rewriting the value
 * LivingEntity.getDimensions returns, for every pose; other entities keep their normal dimensions.
 */
package com.galtaro.fpvdrone.mixin;

import com.galtaro.fpvdrone.DroneRegistry;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class PlayerDimensionsMixin {

    /**
     * Built once and shared: a 0.3 by 0.3 scalable box with its eye 0.15 up, half its height.
     */
    private static final EntityDimensions FPV_DIMENSIONS = EntityDimensions.scalable(0.3f, 0.3f).withEyeHeight(0.15f);

    @Inject(method = "getDimensions", at = @At("RETURN"), cancellable = true)
    private void fpvdrone$changeDimensions(Pose pose, CallbackInfoReturnable<EntityDimensions> cir) {
        // The cast to Object is needed because the mixin class itself is not a Player subtype at
        // compile time.
        if ((Object) this instanceof Player p && DroneRegistry.isDrone(p.getUUID())) {
            cir.setReturnValue(FPV_DIMENSIONS);
        }
    }
}
