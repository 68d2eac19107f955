package com.galtaro.fpvdrone;

import com.galtaro.fpvdrone.race.V3;

/**
 * Deflection off a surface the drone could not pass: the clipped move is mirrored into a
 * bounce, glancing bounces keeping most of their speed and head-on ones little; below
 * a minimum outgoing speed the craft stops at the wall.
 */
public final class DroneCollision {
    /** Fraction of speed kept on a head-on impact. */
    public static final float ELASTIC = 0.20f;
    /** Fraction of speed kept on a fully glancing impact. */
    public static final float GLANCING_KEEP = 0.65f;
    /** Outgoing speeds below this are dropped: stick instead of bouncing. */
    public static final float MIN_BOUNCE_SPEED = 1.0f;

    /**
     * One clipped move resolved into a bounce.
     *
     * @param velocity     outgoing velocity (ZERO when no bounce happens)
     * @param displacement the displacement to apply for this update
     */
    public record Result(V3 velocity, V3 displacement) {
    }

    private DroneCollision() {
    }

    public static Result resolve(V3 displacement, V3 clipped, V3 preCollisionVelocity) {
        // Outgoing speed comes from the velocity before collision, not from the clipped move.
        float desiredSpeed = preCollisionVelocity.length();

        // The part of the wanted displacement removed by clipping.
        V3 vClip = clipped.sub(displacement);
        // Angle between the wanted direction of travel and the removed part.
        float angle = displacement.normalized().angleBetween(vClip.mul(-1f).normalized());

        // A NaN here means the removed part had no usable direction.
        V3 cProj = clipped.project(vClip.normalized());
        if (Float.isNaN(cProj.x)) {
            // No usable direction to bounce along.
            return new Result(V3.ZERO, clipped);
        }
        V3 sidewaysDirection = cProj.sub(clipped).normalized();
        // The sideways offset has length |vClip|·tan(angle).
        V3 hClip = sidewaysDirection.mul(vClip.length() * (float) Math.tan(angle));

        V3 puncture = clipped.add(hClip);
        V3 bounceFinal = clipped.add(vClip);
        V3 bounceDirection = bounceFinal.sub(puncture).normalized();

        // Speed out: blends from ELASTIC head-on to GLANCING_KEEP when glancing.
        float glancing = (float) Math.sin(angle);
        float outSpeed = desiredSpeed * (glancing * GLANCING_KEEP
                + (1f - glancing) * ELASTIC);
        // For example, 4 m/s head-on gives 0.8 m/s, which is below 1.0, so the craft stops at the
        // wall and takes only the clipped move.
        if (outSpeed < MIN_BOUNCE_SPEED) {
            return new Result(V3.ZERO, clipped);
        }

        return new Result(bounceDirection.mul(outSpeed), bounceFinal);
    }
}
