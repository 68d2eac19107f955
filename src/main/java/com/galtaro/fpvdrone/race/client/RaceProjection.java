package com.galtaro.fpvdrone.race.client;

import com.galtaro.fpvdrone.DroneState;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * World-point to screen projection under the current camera, used by the next-gate
 * marker ({@link RaceHud}).
 */
final class RaceProjection {

    /**
     * @param x          screen x in GUI-scaled pixels
     * @param y          screen y in GUI-scaled pixels
     * @param onScreen   true if the target projects inside the margin-shrunk rect; when
     *                   false, {@code x}/{@code y} are pinned on the margin boundary so the
     *                   caller can read the off-screen direction straight from the offset
     *                   from centre.
     * @param distance   metres between the eye position and the target
     */
    record Result(float x, float y, boolean onScreen, double distance) {
    }

    private RaceProjection() {
    }

    /**
     * @param partialTick world tick interpolation fraction (drives the eye position and
     *                    view rotation)
     * @param margin      how far inside each screen edge to keep the pinned position
     */
    static Result project(double wx, double wy, double wz, float partialTick,
                          int guiWidth, int guiHeight, float margin) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return null;
        }

        // The eye position comes from the player even in drone mode; only the rotation switches.
        Vec3 eye = mc.player.getEyePosition(partialTick);

        // In drone mode use the drone camera orientation; otherwise eye yaw/pitch.
        Quaternionf rotation = new Quaternionf();
        if (DroneState.active) {
            DroneState.getCameraOrientation(rotation);
        } else {
            float yaw = mc.player.getViewYRot(partialTick) * Mth.DEG_TO_RAD;
            float pitch = mc.player.getViewXRot(partialTick) * Mth.DEG_TO_RAD;
            // The vanilla yaw is turned into a camera rotation facing minus z, with yaw offset by
            // pi and pitch negated.
            rotation.rotationYXZ(Mth.PI - yaw, -pitch, 0.0F);
        }

        Vector3f d = new Vector3f(
                (float) (wx - eye.x),
                (float) (wy - eye.y),
                (float) (wz - eye.z));
        double distance = d.length();

        // Takes the offset into camera space, where the camera looks along minus z and plus y is
        // up.
        rotation.transformInverse(d);

        // Uses the FOV option value, not the dynamic FOV, so sprint or zoom effects can shift the
        // marker.
        double fovRad = Math.toRadians(mc.options.fov().get());
        float tanHalf = (float) Math.tan(fovRad / 2.0);
        float aspect = (float) guiWidth / guiHeight;

        float cx = guiWidth / 2.0f;
        float cy = guiHeight / 2.0f;

        // In-front test BEFORE the perspective divide: dividing by a near-zero/negative
        // depth for points behind or beside the camera produces enormous, sign-flipped
        // coordinates that can't be pinned sensibly.
        float depth = -d.z;
        boolean inFront = depth > 0.05f;

        float vx, vy;
        if (inFront) {
            // Maps the point to pixels from the centre: at depth 10 with tanHalf 1 and aspect 1, x
            // = 5 lands halfway to the right edge.
            vx = (d.x / (depth * tanHalf * aspect)) * cx;
            // Screen y grows downward, so the sign is flipped.
            vy = -(d.y / (depth * tanHalf)) * cy;
        } else {
            // Behind/at the camera: keep only the screen-space DIRECTION and send it far
            // out, so it pins to the edge it exits through.
            vx = d.x;
            vy = -d.y;
            float len = (float) Math.sqrt(vx * vx + vy * vy);
            if (len < 1.0e-4f) {
                vx = 0.0f;
                // A point straight behind or at the eye has no direction, so the pinning below
                // places it at the bottom centre.
                vy = cy;
            } else {
                // The length of 10000 is only there to be far beyond any margin rect, so pinning
                // always clips it to an edge.
                vx = (vx / len) * 10000.0f;
                vy = (vy / len) * 10000.0f;
            }
        }

        float halfW = cx - margin;
        float halfH = cy - margin;
        // A point behind the camera is never counted as inside, even if its direction lies within
        // bounds.
        boolean inside = inFront && Math.abs(vx) <= halfW && Math.abs(vy) <= halfH;
        if (!inside) {
            // Pin on the margin rect along the centre->point ray.
            float sx = Math.abs(vx) > 1.0e-4f ? halfW / Math.abs(vx) : Float.MAX_VALUE;
            float sy = Math.abs(vy) > 1.0e-4f ? halfH / Math.abs(vy) : Float.MAX_VALUE;
            // The smaller scale hits the rect edge first; for vx=400, vy=100 with halfW=300,
            // halfH=200, s=0.75 pins to (300, 75).
            float s = Math.min(sx, sy);
            vx *= s;
            vy *= s;
        }

        return new Result(cx + vx, cy + vy, inside, distance);
    }
}
