// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Pose;

/** Draws a player's avatar; only the model transform is worked out here, nothing is rasterised. */
public class AvatarRenderer {
    /** The transform the avatar is drawn with. */
    public PoseStack render(AvatarRenderState state) {
        PoseStack poseStack = new PoseStack();
        setupRotations(state, poseStack, state.bodyRot, 1.0F);
        // The model is drawn upside down and mirrored, scaled, with its feet at the origin.
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        scale(state, poseStack);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        return poseStack;
    }

    /** The avatar model's own scale. */
    protected void scale(AvatarRenderState state, PoseStack poseStack) {
        poseStack.scale(0.9375F, 0.9375F, 0.9375F);
    }

    /** Turns the avatar by its body rotation, and lays it down while sleeping. */
    protected void setupRotations(AvatarRenderState state, PoseStack poseStack, float bodyRot, float scale) {
        // Unlike Minecraft, no death tilt or swimming turn is applied.
        if (state.pose != Pose.SLEEPING) {
            poseStack.rotate(Axis.YP, (180.0F - bodyRot) * Mth.DEG_TO_RAD);
        }
        if (state.isFallFlying || state.isAutoSpinAttack) {
            poseStack.rotate(Axis.XP, (-90.0F - state.xRot) * Mth.DEG_TO_RAD);
        }
    }
}
