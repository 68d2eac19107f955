/*
 * Keeps one static concurrent set of player UUIDs in drone mode: set adds or removes an id,
 * isDrone tests membership, snapshot copies the set and clear empties it.
 */
package com.galtaro.fpvdrone;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Set of player UUIDs currently in drone mode.
 */
public final class DroneRegistry {

    private static final Set<UUID> ACTIVE = ConcurrentHashMap.newKeySet();

    private DroneRegistry() {}

    public static boolean isDrone(UUID id) {
        return ACTIVE.contains(id);
    }

    public static void set(UUID id, boolean on) {
        if (on) {
            ACTIVE.add(id);
        } else {
            ACTIVE.remove(id);
        }
    }

    public static Set<UUID> snapshot() {
        // Returns an unmodifiable copy, so callers can iterate while other threads change the live
        // set.
        return Set.copyOf(ACTIVE);
    }

    public static void clear() {
        ACTIVE.clear();
    }
}
