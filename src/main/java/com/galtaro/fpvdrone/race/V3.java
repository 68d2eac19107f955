package com.galtaro.fpvdrone.race;

/**
 * Immutable float vector for gate geometry and collision bounces.
 */
public final class V3 {

    /**
     * normalized() returns this one instance for any zero-length vector; sharing it is harmless
     * because every field is final.
     */
    public static final V3 ZERO = new V3(0f, 0f, 0f);

    public final float x;
    public final float y;
    public final float z;

    public V3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public V3 add(V3 o) {
        return new V3(x + o.x, y + o.y, z + o.z);
    }

    public V3 sub(V3 o) {
        return new V3(x - o.x, y - o.y, z - o.z);
    }

    public V3 mul(float s) {
        return new V3(x * s, y * s, z * s);
    }

    public float dot(V3 o) {
        return x * o.x + y * o.y + z * o.z;
    }

    public float length() {
        // For (3, 4, 0) this is sqrt(9 + 16) = 5.
        return (float) Math.sqrt(dot(this));
    }

    /**
     * Unit vector in the same direction; the zero vector stays zero (DroneCollision relies on
     * this for a head-on hit).
     */
    public V3 normalized() {
        float len = length();
        return len == 0f ? ZERO : mul(1f / len);
    }

    /**
     * Projection onto {@code onto}. Divides by onto·onto unguarded, so projecting onto the zero
     * vector gives NaN components, which DroneCollision reads as "no usable direction".
     */
    public V3 project(V3 onto) {
        return onto.mul(dot(onto) / onto.dot(onto));
    }

    /** Angle to {@code o} in radians, 0 to pi; the cosine is clamped so rounding past ±1 is safe. */
    public float angleBetween(V3 o) {
        // A zero-length vector on either side makes cos NaN, and Math.max and Math.min pass NaN
        // through, so the result is NaN.
        float cos = dot(o) / (length() * o.length());
        return (float) Math.acos(Math.max(-1f, Math.min(1f, cos)));
    }
}
