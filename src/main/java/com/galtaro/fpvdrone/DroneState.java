package com.galtaro.fpvdrone;

import com.galtaro.fpvdrone.race.V3;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Local player's drone flight state: physics, orientation and the values shown on the HUD.
 */
public class DroneState {

    public static boolean active = false;

    /**
     * Throttle slew rate (units/sec). Full-range change takes 1/this seconds.
     */
    public static final float THROTTLE_RATE = 0.6f;

    /** Pitch tilt of the camera RELATIVE to the body frame. */
    private static float cameraTiltRad() {
        // Read on every call rather than cached, so a changed camera angle applies to the next
        // frame.
        return (float) Math.toRadians(DroneBuild.get(DroneBuild.Param.CAMERA_ANGLE));
    }

    // Physics

    private static final AdvancedPhysicsCore physics = new AdvancedPhysicsCore();

    /** Body orientation. camera = orientation * cameraTilt. */
    public static final Quaternionf orientation = new Quaternionf();

    public static Vec3 position = Vec3.ZERO;

    public static final Vector3f velocity = new Vector3f();

    /**
     * Body throttle in [-1, 1] (negative only in 3D mode).
     */
    public static float throttle = 0f;

    // HUD

    public static float hudRoll = 0f;
    public static float hudPitch = 0f;

    public static float hudYaw = 0f;

    /** Display throttle, see {@link #throttleToHud(float)}. */
    public static float hudThrottle = 0f;

    /** Locked pitch. */
    public static final float LOCKED_PITCH = 0f;

    /** Locked yaw (degrees). */
    public static float lockedYaw = 0f;

    private static float origYaw;
    private static float origPitch;

    public static long lastNanos = 0;

    /**
     * Converts physics {@link #throttle} to the HUD range [-1, 1].
     * 3D mode maps 1:1; normal mode stretches [0, 1] onto [-1, 1].
     */
    public static float throttleToHud(float throttle) {
        return DroneController.isMode3d() ? throttle : throttle * 2f - 1f;
    }

    /** Writes the camera orientation into {@code dest}. */
    public static Quaternionf getCameraOrientation(Quaternionf dest) {
        return dest.set(orientation).rotateX(cameraTiltRad());
    }

    // Lifecycle

    public static void enter(LocalPlayer player) {
        active = true;
        DroneRegistry.set(player.getUUID(), true);
        origYaw = player.getYRot();
        origPitch = player.getXRot();
        lockedYaw = origYaw;

        // Builds the body orientation so that the camera (orientation * tilt) starts out looking
        // where the player looked. Yaw becomes PI minus yaw and pitch is negated. The trailing
        // rotateX(-tilt) cancels the tilt that getCameraOrientation adds back.
        orientation.rotationYXZ(
                (float) Math.PI - (float) Math.toRadians(origYaw),
                -(float) Math.toRadians(origPitch),
                0f
        ).rotateX(-cameraTiltRad());

        position = player.position();
        velocity.zero();
        // Starts at hover throttle so the drone neither climbs nor sinks on entry. The physics
        // core is reset with the same value.
        throttle = physics.getHoverThrottle();
        physics.reset(throttle);
        hudYaw = 0f;
        hudPitch = 0f;
        hudRoll = 0f;
        hudThrottle = throttleToHud(throttle);

        // The registry already marks the player as a drone here, so the refresh sees drone mode.
        player.refreshDimensions();
        pinPlayerHead(player);
        DroneNetwork.sendToggle(true);
        // Restarts the frame clock so the first dt doesn't include time spent before entry.
        lastNanos = System.nanoTime();
    }

    public static void exit(LocalPlayer player) {
        active = false;
        DroneRegistry.set(player.getUUID(), false);
        velocity.zero();

        player.refreshDimensions();
        DroneNetwork.sendToggle(false);

        // Previous-tick rotations are set as well, so rendering doesn't interpolate from the
        // pinned head back to the original view.
        player.setYRot(origYaw);
        player.setXRot(origPitch);
        player.yRotO = origYaw;
        player.xRotO = origPitch;
    }

    /** Clears all drone state. */
    public static void reset() {
        // Unlike exit, this restores no player rotation and sends no toggle; it only drops local
        // and registry state.
        active = false;
        velocity.zero();
        DroneRegistry.clear();
        DroneOrientations.clear();
    }

    // Head pinning

    /**
     * Pins the player's head to the locked yaw and level pitch.
     */
    public static void pinPlayerHead(LocalPlayer player) {
        player.setYRot(lockedYaw);
        player.setXRot(LOCKED_PITCH);
        // Setting yRotO/xRotO too leaves no old rotation for frame interpolation to blend from.
        player.yRotO = lockedYaw;
        player.xRotO = LOCKED_PITCH;
    }

    // Physics
    // Movement goes through player.move(); when the move is clipped, DroneCollision reflects the
    // velocity off the blocked faces.

    public static Vec3 stepPhysics(LocalPlayer player, float dt, float throttleInput) {
        // 3D mode allows reverse thrust; held input ramps the physics throttle each frame.
        float minThrottle = DroneController.isMode3d() ? -1.0f : 0.0f;
        // Example: input 1, dt 0.05 s adds 0.6 * 0.05 = 0.03, so 0 to 1 takes about 1.67 s. The
        // result is clamped to [minThrottle, 1].
        throttle = Math.max(minThrottle, Math.min(1.0f, throttle + throttleInput * THROTTLE_RATE * dt));

        physics.step(dt, throttle, orientation, velocity);

        // Requested displacement for this substep.
        Vec3 requestedMovement = new Vec3(velocity.x * dt, velocity.y * dt, velocity.z * dt);
        // Captured before the collision step may overwrite velocity, since the bounce is computed
        // from the velocity that caused the impact.
        V3 preCollisionVelocity = new V3(velocity.x, velocity.y, velocity.z);

        Vec3 before = player.position();
        player.move(MoverType.SELF, requestedMovement);
        Vec3 clippedMovement = player.position().subtract(before);

        // A 1e-5 tolerance per axis stops double/float rounding from counting as a collision.
        boolean collided = Math.abs(clippedMovement.x - requestedMovement.x) > 1.0e-5
                        || Math.abs(clippedMovement.y - requestedMovement.y) > 1.0e-5
                        || Math.abs(clippedMovement.z - requestedMovement.z) > 1.0e-5;

        if (collided) {
            DroneCollision.Result bounce = DroneCollision.resolve(
                    new V3((float) requestedMovement.x, (float) requestedMovement.y, (float) requestedMovement.z),
                    new V3((float) clippedMovement.x, (float) clippedMovement.y, (float) clippedMovement.z),
                    preCollisionVelocity);
            velocity.set(bounce.velocity().x, bounce.velocity().y, bounce.velocity().z);

            // Re-apply the remainder that didn't fit, so the drone slides/deflects off the obstacle.
            Vec3 reflected = new Vec3(
                    bounce.displacement().x - clippedMovement.x,
                    bounce.displacement().y - clippedMovement.y,
                    bounce.displacement().z - clippedMovement.z);
            // Skips near-zero remainders so an exact stop doesn't issue a second move.
            if (reflected.lengthSqr() > 1.0e-10) {
                player.move(MoverType.SELF, reflected);
            }
        }

        // Read back after both moves, because either one may have been clipped.
        position = player.position();
        return position;
    }
}
