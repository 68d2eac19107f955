package com.galtaro.fpvdrone;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.joml.Quaternionf;

/**
 * Client-side cache of the latest point-of-view orientation reported by each drone pilot.
 *
 * <p>Two quaternions are tracked per pilot: the most recent target received from the server
 * and the rotation actually shown, which eases toward the target with an exponential lag
 * scaled by the elapsed time between reads, so the smoothing does not depend on FPS.
 */
public final class DroneOrientations {

    /**
     * Time constant of the exponential lag: after 0.04s the display has covered about 63% of the
     * gap to the target.
     */
    private static final float SMOOTHING_SECONDS = 0.04f;

    private static final class Entry {
        final Quaternionf target = new Quaternionf();
        final Quaternionf display = new Quaternionf();
        long lastNanos;
    }

    private static final Map<UUID, Entry> ENTRIES = new ConcurrentHashMap<>();

    private DroneOrientations() {
    }

    /** Record a new point-of-view orientation for the given pilot. */
    public static void set(UUID id, float x, float y, float z, float w) {
        float lengthSq = x * x + y * y + z * z + w * w;
        // Rejects NaN, infinity and near-zero input, which would break normalization.
        if (!Float.isFinite(lengthSq) || lengthSq < 1.0e-6f) {
            return;
        }
        float invLength = 1.0f / (float) Math.sqrt(lengthSq);
        float nx = x * invLength;
        float ny = y * invLength;
        float nz = z * invLength;
        float nw = w * invLength;

        // A new pilot's display starts at the first target, so its head does not swing in from
        // identity.
        Entry entry = ENTRIES.computeIfAbsent(id, key -> {
            Entry fresh = new Entry();
            fresh.display.set(nx, ny, nz, nw);
            fresh.lastNanos = System.nanoTime();
            return fresh;
        });
        // Locked per entry because get reads and slerps target and display together.
        synchronized (entry) {
            entry.target.set(nx, ny, nz, nw);
        }
    }

    public static boolean has(UUID id) {
        return ENTRIES.containsKey(id);
    }

    /**
     * Write the smoothed point-of-view rotation for the given pilot into {@code dest},
     * advancing its display toward the latest received orientation.
     *
     * @return {@code true} if the pilot has reported an orientation
     */
    public static boolean get(UUID id, Quaternionf dest) {
        Entry entry = ENTRIES.get(id);
        if (entry == null) {
            return false;
        }
        synchronized (entry) {
            long now = System.nanoTime();
            // The first read after creation uses time since creation, so a long gap gives alpha
            // near 1 and snaps to the target.
            float dt = (now - entry.lastNanos) * 1e-9f;
            entry.lastNanos = now;
            // Frame-rate independent: e.g. at dt 0.016s alpha is about 0.33, and two 0.008s steps
            // reach the same result.
            float alpha = 1.0f - (float) Math.exp(-dt / SMOOTHING_SECONDS);
            entry.display.slerp(entry.target, alpha);
            dest.set(entry.display);
        }
        return true;
    }

    public static void remove(UUID id) {
        ENTRIES.remove(id);
    }

    public static void clear() {
        ENTRIES.clear();
    }
}
