// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.Pose;

/** What a frame knows of a player's avatar. */
public class AvatarRenderState {
    public int id;
    public Pose pose = Pose.STANDING;
    public boolean isSpectator;
    public boolean isCrouching;
    public boolean isFallFlying;
    public boolean isVisuallySwimming;
    public boolean isAutoSpinAttack;
    public float swimAmount;
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float boundingBoxHeight;
}
