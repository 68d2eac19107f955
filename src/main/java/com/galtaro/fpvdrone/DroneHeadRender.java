package com.galtaro.fpvdrone;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderAvatarEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders drone pilots' avatars as heads oriented like the pilot's camera
 * (Forge's {@code RenderAvatarEvent}).
 *
 * <p>{@link #onPre} forces a level, non-crouching, non-swimming pose on the render state;
 * {@link #positionHead} then shifts the pose stack and rotates it around the head center.
 */
public final class DroneHeadRender {

    // Height of the head's rotation center above the model origin.
    private static final float HEAD_CENTER_ABOVE_ORIGIN = 1.751f;
    /**
     * Scale between model units and world units; headShift divides by it to convert the hitbox
     * center.
     */
    private static final float MODEL_SCALE = 0.9375f;
    private static final float DRONE_BOX_HEIGHT = 0.3f;

    private DroneHeadRender() {
    }

    public static void register() {
        RenderAvatarEvent.Pre.BUS.addListener(DroneHeadRender::onPre);
    }

    /**
     * The pilot's UUID if this avatar is a drone, null otherwise.
     * Checks {@link DroneRegistry}.
     */
    private static UUID droneUuid(AvatarRenderState state) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return null;
        Entity entity = level.getEntity(state.id);
        // Only players in the drone registry count; any other entity or a missing level gives
        // null.
        if (entity instanceof Player peer && DroneRegistry.isDrone(peer.getUUID())) {
            return peer.getUUID();
        }
        return null;
    }

    /**
     * Refreshes the client player's dimensions when its bounding box height is not
     * the drone's.
     */
    private static void ensureDroneHitbox(AvatarRenderState state) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        Entity entity = level.getEntity(state.id);
        if (entity instanceof Player peer
                && Math.abs(peer.getBbHeight() - DRONE_BOX_HEIGHT) > 0.001f) {
            peer.refreshDimensions();
        }
    }

    /** True for any player-avatar that is one of our drone pilots. */
    public static boolean isDroneAvatar(AvatarRenderState state) {
        return droneUuid(state) != null;
    }

    private static boolean hasCameraOrientation(AvatarRenderState state, UUID uuid) {
        // The local pilot's orientation comes from DroneState, so it counts as known even with no
        // cached entry.
        return isLocalDrone(state) || DroneOrientations.has(uuid);
    }

    private static boolean cameraOrientation(AvatarRenderState state, UUID uuid, Quaternionf dest) {
        if (isLocalDrone(state)) {
            DroneState.getCameraOrientation(dest);
            return true;
        }
        return DroneOrientations.get(uuid, dest);
    }

    private static void onPre(RenderAvatarEvent.Pre event) {
        AvatarRenderState state = event.getState();
        UUID uuid = droneUuid(state);
        // Avatars that are not drone pilots are left untouched.
        if (uuid == null) return;

        ensureDroneHitbox(state);

        // The name lookup is repeated here so the cost is paid only while debug is on.
        if (DroneDebug.isEnabled()) {
            ClientLevel level = Minecraft.getInstance().level;
            Entity e = level == null ? null : level.getEntity(state.id);
            DroneDebug.markRender(uuid, e == null ? "?" : e.getName().getString(),
                    isLocalDrone(state), DroneOrientations.has(uuid), state.boundingBoxHeight);
        }

        // Always flying: kill every vanilla pose that runs its own body logic.
        state.isSpectator = true;
        state.pose = Pose.STANDING;
        state.isCrouching = false;
        state.isFallFlying = false;
        state.isVisuallySwimming = false;
        state.isAutoSpinAttack = false;
        state.swimAmount = 0f;

        // While orientation is known, keep vanilla body layers level.
        if (hasCameraOrientation(state, uuid)) {
            // Zeroing these stops vanilla body and head rotation from adding to the camera
            // rotation applied in positionHead.
            state.bodyRot = 0f;
            state.yRot = 0f;
            state.xRot = 0f;
        }
    }

    private static boolean isLocalDrone(AvatarRenderState state) {
        Minecraft mc = Minecraft.getInstance();
        // Requires both an active local drone and a match on entity id, so other players' avatars
        // never use the local camera.
        return DroneState.active && mc.player != null && state.id == mc.player.getId();
    }

    /**
     * Shifts the pose stack to the head and, when the pilot's camera orientation is known,
     * rotates it around the head center.
     */
    public static void positionHead(AvatarRenderState state, PoseStack poseStack) {
        // The shift is applied even when no orientation is known, so the head sits at the same
        // height either way.
        poseStack.translate(0.0f, headShift(state), 0.0f);

        UUID uuid = droneUuid(state);
        if (uuid == null) return;

        Quaternionf camera = new Quaternionf();
        // With no cached orientation yet the head stays level instead of using an identity
        // rotation.
        if (!cameraOrientation(state, uuid, camera)) {
            return;
        }

        // Camera → entity space: rotate 180° around X, apply camera, then 180° around Z.
        Quaternionf entityRot = new Quaternionf()
                .rotateX((float) Math.PI)
                .mul(camera)
                .rotateZ((float) Math.PI);

        // YXZ order matches the Y, then X, then Z rotations applied to the pose stack below.
        Vector3f euler = entityRot.getEulerAnglesYXZ(new Vector3f());
        if (DroneDebug.isEnabled()) {
            DroneDebug.markApplied(uuid,
                    (float) Math.toDegrees(euler.y),
                    (float) Math.toDegrees(euler.x),
                    (float) Math.toDegrees(euler.z));
        }

        // Moving down to the head center, rotating, then moving back makes the rotation pivot on
        // the head center rather than the model origin.
        poseStack.translate(0.0f, -HEAD_CENTER_ABOVE_ORIGIN, 0.0f);
        poseStack.rotate(Axis.YP, euler.y);
        poseStack.rotate(Axis.XP, euler.x);
        poseStack.rotate(Axis.ZP, euler.z);
        poseStack.translate(0.0f, HEAD_CENTER_ABOVE_ORIGIN, 0.0f);
    }

    private static float headShift(AvatarRenderState state) {
        // E.g. 1.751 - 0.15 / 0.9375 = 1.751 - 0.16 = 1.591.
        float hitboxCenter = 0.15f;
        return HEAD_CENTER_ABOVE_ORIGIN
                - (hitboxCenter / MODEL_SCALE);
    }
}
