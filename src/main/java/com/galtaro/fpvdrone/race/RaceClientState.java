/*
 * Holds the client's view of gate building and racing in static volatile fields that message
 * handlers update and rendering code reads. Lists are swapped for new immutable copies instead of
 * being edited, so a reader holding one list never sees it change; separate fields are not updated
 * together atomically.
 */
package com.galtaro.fpvdrone.race;

import com.galtaro.fpvdrone.race.net.GateBox;
import com.galtaro.fpvdrone.race.net.LeaderboardEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Client-side race state.
 */
public final class RaceClientState {

    /**
     * Only static members are used; it is never instantiated.
     */
    private RaceClientState() {
    }

    // ---- Gate-build mode ----
    public static volatile boolean buildMode = false;
    /**
     * The dimension the current buildGates belong to.
     */
    public static volatile String buildDimension = "";
    public static volatile List<GateBox> buildGates = List.of();

    // ---- Race state ----
    public static volatile boolean racing = false;
    public static volatile String trackName = "";
    public static volatile String dimension = "";
    public static volatile List<GateBox> gates = List.of();
    public static volatile int nextGate = 0;
    /**
     * Zero until startLap has run since racing began or stopped.
     */
    public static volatile long lapStartMillis = 0L;
    /**
     * Minus one means no lap has finished yet.
     */
    public static volatile int lastLapMillis = -1;
    public static volatile List<LeaderboardEntry> leaderboard = List.of();

    public static void setBuildMode(boolean active) {
        buildMode = active;
        buildGates = List.of();
        buildDimension = "";
    }

    public static void addBuildGate(String dim, GateBox gate) {
        // A gate from another dimension discards the gates collected so far.
        if (!dim.equals(buildDimension)) {
            buildGates = List.of();
            buildDimension = dim;
        }
        // Copies, adds, then publishes an immutable list, so readers of the old list are
        // unaffected.
        List<GateBox> next = new ArrayList<>(buildGates);
        next.add(gate);
        buildGates = List.copyOf(next);
    }

    public static void startRacing(String name, String dim, List<GateBox> trackGates) {
        racing = true;
        trackName = name;
        dimension = dim;
        gates = List.copyOf(trackGates);
        nextGate = 0;
        lapStartMillis = 0L;
        lastLapMillis = -1;
        leaderboard = List.of();
    }

    public static void stopRacing() {
        racing = false;
        trackName = "";
        dimension = "";
        gates = List.of();
        nextGate = 0;
        lapStartMillis = 0L;
        lastLapMillis = -1;
        leaderboard = List.of();
    }

    public static void setNextGate(int index) {
        nextGate = index;
    }

    public static void startLap(int completedLapMillis) {
        lapStartMillis = System.currentTimeMillis();
        // A negative time leaves the previous last-lap result shown.
        if (completedLapMillis >= 0) {
            lastLapMillis = completedLapMillis;
        }
    }

    public static void setLeaderboard(List<LeaderboardEntry> entries) {
        leaderboard = List.copyOf(entries);
    }

    public static GateBox getNextGateBox() {
        // Reads each field once so the bounds check and get use the same list and index.
        List<GateBox> g = gates;
        int i = nextGate;
        if (!racing) {
            return null;
        }
        if (i < 0 || i >= g.size()) {
            return null;
        }
        return g.get(i);
    }

    /**
     * Clears build mode and race state together.
     */
    public static void reset() {
        setBuildMode(false);
        stopRacing();
    }
}
