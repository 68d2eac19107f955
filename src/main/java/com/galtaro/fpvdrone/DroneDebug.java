/*
 * Gates a throttled logger and a per-player status tracker behind one process-wide flag, read from
 * the fpvdrone.debug system property when the class loads. Callers report the mixin hook, each
 * avatar render, each received orientation packet and each applied rotation. Each report stamps
 * System.nanoTime into a Head entry keyed by player UUID, and the entry is created on its first
 * report. screenText compares those stamps against a single clock reading to build one status
 * line, skipping stale players and refreshing a packet rate about every half second.
 */
package com.galtaro.fpvdrone;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loggable trace + on-screen checks for the remote-drone head/body sync. Off by default;
 * enable with {@code -Dfpvdrone.debug=true}. While on it logs the pipeline, and the client
 * builds a status line per drone showing whether it is hooked, receiving orientation packets,
 * and actually getting its rotation applied.
 */
public final class DroneDebug {

    /**
     * Boolean.getBoolean is true only when the property text equals "true", ignoring case;
     * volatile so a toggle on one thread is seen by the render thread.
     */
    private static volatile boolean enabled = Boolean.getBoolean("fpvdrone.debug");

    /**
     * Minimum wall-clock gap between two lines sharing a key.
     */
    private static final long LOG_INTERVAL_MILLIS = 1000;
    // stop showing a player this long after their last render or received packet
    private static final long STALE_NANOS = 2_000_000_000L;
    /**
     * The received-packet rate is recomputed only once more than this has passed since its last
     * sample.
     */
    private static final long RATE_WINDOW_NANOS = 500_000_000L;

    /**
     * Keyed by the caller's key, so keys that embed a player UUID throttle each player separately.
     */
    private static final Map<String, Long> LAST_LOG = new ConcurrentHashMap<>();

    /**
     * Per-player snapshot; a timestamp of 0 means that event has not happened yet.
     */
    private static final class Head {
        String name = "?";
        boolean local;
        boolean hasOrientation;
        float stateBoxHeight;
        long renderNanos;
        long receivedCount;
        long receivedNanos;
        /**
         * rateCount and rateNanos are the baseline taken at the last rate sample, and
         * ratePerSecond is the result of that sample.
         */
        long rateCount;
        long rateNanos;
        float ratePerSecond;
        long appliedNanos;
        float yaw;
        float pitch;
        float roll;
    }

    private static final Map<UUID, Head> HEADS = new ConcurrentHashMap<>();
    /**
     * 0 means no hook seen since startup or since debugging was last turned off.
     */
    private static volatile long hookNanos;
    private static volatile boolean hookDrone;

    private DroneDebug() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
        if (!value) {
            // Dropping every head and the hook stamp makes the next enable start empty and show
            // NOT RUNNING.
            HEADS.clear();
            hookNanos = 0;
        }
    }

    public static void log(String key, String message) {
        if (!enabled) {
            return;
        }
        long now = System.currentTimeMillis();
        Long last = LAST_LOG.get(key);
        // With a last log at 5000 ms, a call at 5600 is dropped (600 < 1000) and one at 6000 logs.
        // The first message for a key always logs.
        if (last != null && now - last < LOG_INTERVAL_MILLIS) {
            return;
        }
        LAST_LOG.put(key, now);
        FpvDroneMod.LOGGER.info("[fpvdrone-debug] {}", message);
    }

    public static void markHook(boolean drone) {
        if (!enabled) {
            return;
        }
        hookNanos = System.nanoTime();
        hookDrone = drone;
    }

    public static void markRender(UUID id, String name, boolean local, boolean hasOrientation,
                                  float stateBoxHeight) {
        if (!enabled) {
            return;
        }
        // A render can create the entry before any packet arrives, so a drawn player with no
        // packets shows as never received.
        Head head = HEADS.computeIfAbsent(id, key -> new Head());
        head.name = name;
        head.local = local;
        head.hasOrientation = hasOrientation;
        head.stateBoxHeight = stateBoxHeight;
        head.renderNanos = System.nanoTime();
    }

    public static void markReceived(UUID id) {
        if (!enabled) {
            return;
        }
        Head head = HEADS.computeIfAbsent(id, key -> new Head());
        head.receivedCount++;
        head.receivedNanos = System.nanoTime();
    }

    public static void markApplied(UUID id, float yaw, float pitch, float roll) {
        if (!enabled) {
            return;
        }
        Head head = HEADS.computeIfAbsent(id, key -> new Head());
        head.yaw = yaw;
        head.pitch = pitch;
        head.roll = roll;
        head.appliedNanos = System.nanoTime();
    }

    /** Status line covering the hook and every recently-visible drone pilot. */
    public static String screenText() {
        // One clock reading for the whole line keeps every age on the line consistent.
        long now = System.nanoTime();
        StringBuilder sb = new StringBuilder("Head sync: mixin ");
        if (hookNanos == 0) {
            sb.append("NOT RUNNING");
        } else {
            sb.append("ok ").append(millis(now - hookNanos)).append("ms");
        }
        boolean any = false;
        for (Head head : HEADS.values()) {
            // A head stays listed while either its last render or its last packet is within 2 s.
            if (now - Math.max(head.renderNanos, head.receivedNanos) > STALE_NANOS) {
                continue;
            }
            any = true;
            // The first time a head is shown sets the baseline, so its rate reads 0 until the
            // window has passed.
            if (head.rateNanos == 0) {
                head.rateNanos = now;
                head.rateCount = head.receivedCount;
            }
            long window = now - head.rateNanos;
            if (window > RATE_WINDOW_NANOS) {
                // For example, 12 new packets over 600,000,000 ns gives 12 * 1e9 / 6e8 = 20 per
                // second.
                head.ratePerSecond = (head.receivedCount - head.rateCount) * 1e9f / window;
                head.rateCount = head.receivedCount;
                head.rateNanos = now;
            }

            sb.append(" | ").append(head.name);
            if (head.local) {
                sb.append(" (you)");
            }
            sb.append(head.hasOrientation ? " orient yes" : " orient NO");
            sb.append(String.format(Locale.ROOT, " rx %.0f/s", head.ratePerSecond));
            if (head.receivedNanos != 0) {
                sb.append(" last ").append(millis(now - head.receivedNanos)).append("ms");
            } else {
                sb.append(" never received");
            }
            if (now - head.renderNanos > STALE_NANOS) {
                // Still receiving packets, but not rendered recently.
                sb.append(" NOT DRAWN");
            } else if (now - head.appliedNanos < STALE_NANOS) {
                // Angles show only when the head was drawn and a rotation was applied within the
                // last 2 s.
                sb.append(String.format(Locale.ROOT, " ypr %.0f %.0f %.0f",
                        head.yaw, head.pitch, head.roll));
            } else {
                // Drawn recently but no rotation applied, which positionHead skips when no camera
                // orientation is available.
                sb.append(" rotation NOT APPLIED");
            }
            sb.append(String.format(Locale.ROOT, " box %.2f", head.stateBoxHeight));
        }
        if (!any) {
            sb.append(" | no drone players seen");
        }
        return sb.toString();
    }

    private static long millis(long nanos) {
        // Integer division truncates, so 1,999,999 ns reads as 1 ms.
        return nanos / 1_000_000;
    }
}
