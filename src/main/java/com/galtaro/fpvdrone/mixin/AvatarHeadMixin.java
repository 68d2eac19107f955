package com.galtaro.fpvdrone.mixin;

import com.galtaro.fpvdrone.DroneDebug;
import com.galtaro.fpvdrone.DroneHeadRender;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After vanilla has turned, flipped and scaled an avatar's model, a drone pilot's avatar is drawn
 * as a head turned like the pilot's camera.
 */
@Mixin(AvatarRenderer.class)
public abstract class AvatarHeadMixin {

    /**
     * Injecting at the tail of scale means the head is placed in vanilla's already turned, flipped
     * and scaled pose space.
     */
    @Inject(method = "scale", at = @At("TAIL"))
    private void fpvdrone$positionHead(AvatarRenderState state, PoseStack poseStack, CallbackInfo ci) {
        boolean drone = DroneHeadRender.isDroneAvatar(state);
        // Tells the head-sync debug readout that this hook runs.
        DroneDebug.markHook(drone);
        if (drone) {
            DroneHeadRender.positionHead(state, poseStack);
        }
    }
}
