package com.galtaro.fpvdrone.race;

import com.galtaro.fpvdrone.race.db.RaceRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side racing: a right-click on a track's target block starts a race, every tick the
 * racer's move is tested against the next gate, and passing the first gate again after all the
 * others completes a timed lap. One race per player, keyed by the hex user id; everything runs
 * on the server thread.
 */
public final class RaceNavigate {

    /** How many best laps the leaderboard shows. */
    private static final int BEST_LAPS = 5;

    /** One player's race. */
    private static final class Session {
        final RaceTrack track;
        final BlockKey start;
        // The gate to pass next, 0-based.
        int next;
        // System.nanoTime() of the crossing that started the running lap; valid while lapRunning.
        boolean lapRunning;
        long lapStart;
        // The position and time of the previous tick; null before the first tick and after a
        // change of dimension.
        double[] last;
        String lastDimension;
        long lastTime;
        final double[] hit = new double[3];

        Session(RaceTrack track, BlockKey start) {
            this.track = track;
            this.start = start;
        }
    }

    /**
     * This is a plain HashMap with no locking, so every access, including the RaceServer.then
     * callbacks, must run on the server thread.
     */
    private static final Map<String, Session> SESSIONS = new HashMap<>();

    private RaceNavigate() {
    }

    /**
     * An empty-hand right-click on a target block: ends the race on this track, or loads the
     * track that starts here and races it when every gate still has its opening.
     */
    public static void handleRightClickTrack(String userId, String dimension, BlockPos pos,
                                             BiPredicate<String, BlockPos> solid, ServerPlayer player) {
        if (!RaceServer.databaseReady) {
            RaceServer.databaseUnavailable(player);
            return;
        }
        BlockKey start = new BlockKey(dimension, pos);
        Session current = SESSIONS.get(userId);
        // A second click on the same start block ends the race without reloading the track.
        if (current != null && current.start.equals(start)) {
            exitRacingMode(userId, player, "You left the race on track '" + current.track.name + "'.");
            return;
        }
        RaceServer.then(RaceRepository.getTrackWithGates(dimension, pos), track -> {
            if (track == null || track.gates.isEmpty()) {
                RaceServer.error(player, "No race track starts here.");
                return;
            }
            // Stored gates carry no opening; it is read from the world as it is now.
            for (RaceGate gate : track.gates) {
                // One gate without an opening refuses the whole track. getInterior also sets the
                // row ranges that GateCrossing reads.
                if (gate.getInterior(solid).blocks.isEmpty()) {
                    RaceServer.error(player, "Gate " + (gate.index + 1) + " of track '" + track.name
                            + "' has lost its opening; rebuild its frame to race.");
                    return;
                }
            }
            // The player may have left while the track loaded.
            if (RaceServer.getPlayer(userId) == null) {
                return;
            }
            // Replaces any earlier race; the start packet resets the client's race state.
            Session session = new Session(track, start);
            SESSIONS.put(userId, session);
            RaceNet.sendRaceStart(player, track);
            RaceWaypoints.show(player, track.gates.get(0));
            RaceServer.then(RaceRepository.getBestTimes(track.raceTrackId, BEST_LAPS), laps -> {
                // The leaderboard is sent only if this race is still the player's current one.
                if (SESSIONS.get(userId) == session) {
                    RaceNet.sendLeaderboard(player, laps);
                }
            }, error -> RaceServer.error(player, "Unable to load the best laps. " + error.getMessage()));
            RaceServer.info(player, "Racing track '" + track.name + "': fly through gate 1 to start the lap.");
        }, error -> RaceServer.error(player, "Unable to load the track. " + error.getMessage()));
    }

    /** Whether the player is racing; called every tick. */
    public static boolean checkRacingMode(String userId) {
        return SESSIONS.containsKey(userId);
    }

    /** Tests the move since the last tick against the next gate and advances the race. */
    public static void onPlayerMoved(String userId, String dimension, double[] pos, ServerPlayer player) {
        Session s = SESSIONS.get(userId);
        if (s == null) {
            return;
        }
        long now = System.nanoTime();
        double[] prev = s.last;
        boolean sameDimension = dimension.equals(s.lastDimension);
        long prevTime = s.lastTime;
        // The previous position is updated before any return. So a tick without a crossing, or
        // just after a dimension change, only records the position.
        s.last = pos;
        s.lastDimension = dimension;
        s.lastTime = now;
        if (prev == null || !sameDimension) {
            return;
        }
        List<RaceGate> gates = s.track.gates;
        // Only a drone's crossing counts.
        if (!RaceServer.isFlying(player.getUUID())
                || !GateCrossing.passedThrough(gates.get(s.next), dimension, prev, pos, s.hit)) {
            return;
        }
        // The crossing's time within the tick, by how far along the move the gate was crossed.
        double fraction = distance(prev, s.hit) / distance(prev, pos);
        // For example, ticks 50 ms apart with fraction 0.4 give a crossing 20 ms after the
        // previous tick.
        long crossed = prevTime + Math.round((now - prevTime) * fraction);

        // next starts at 0, so the first crossing of gate 1 starts the clock.
        if (!s.lapRunning) {
            s.lapRunning = true;
            s.lapStart = crossed;
            RaceNet.sendLapStart(player, -1);
        } else if (s.next == 0) {
            // The time is truncated to whole milliseconds. An int holds laps of up to about 24
            // days.
            int millis = (int) ((crossed - s.lapStart) / 1_000_000L);
            // The next lap starts at the same crossing instant, so no time is lost between laps.
            s.lapStart = crossed;
            completeLap(userId, s, millis, player);
        }
        // After the last gate, next wraps to gate 1, whose crossing completes the lap.
        s.next = (s.next + 1) % gates.size();
        RaceNet.sendNextGate(player, s.next);
        RaceWaypoints.show(player, gates.get(s.next));
    }

    /** Starts the next lap at once, stores the finished one and sends the new best laps around. */
    private static void completeLap(String userId, Session s, int millis, ServerPlayer player) {
        RaceNet.sendLapStart(player, millis);
        RaceServer.success(player, "Lap time " + RaceTime.format(millis));
        if (!RaceServer.databaseReady) {
            RaceServer.databaseUnavailable(player);
            return;
        }
        String trackId = s.track.raceTrackId;
        RaceServer.then(RaceRepository.insertLap(trackId, userId, player.getPlainTextName(), millis, RaceServer.VERSION)
                .thenCompose(id -> RaceRepository.getBestTimes(trackId, BEST_LAPS)), laps -> {
            // Every racer on this track gets the new best laps, the lapping player included.
            for (Map.Entry<String, Session> e : SESSIONS.entrySet()) {
                if (e.getValue().track.raceTrackId.equals(trackId)) {
                    RaceNet.sendLeaderboard(RaceServer.getPlayer(e.getKey()), laps);
                }
            }
        }, error -> RaceServer.error(player, "Unable to store the lap. " + error.getMessage()));
    }

    /**
     * Ends the player's race; with a player (null at logout), ends race mode on the client and
     * tells the reason when there is one.
     */
    public static void exitRacingMode(String userId, ServerPlayer player, String reason) {
        // With a null player the session is still removed, and nothing is sent.
        if (SESSIONS.remove(userId) == null || player == null) {
            return;
        }
        RaceNet.sendRaceStop(player);
        RaceWaypoints.hide(player);
        if (reason != null) {
            RaceServer.info(player, reason);
        }
    }

    /** Sends out everyone racing the track that starts at this block. */
    public static void exitAllPlayersFromTrack(BlockKey start, String reason) {
        // The ids are collected first, because exitRacingMode removes entries from SESSIONS while
        // the loop would still be iterating it.
        List<String> racers = new ArrayList<>();
        SESSIONS.forEach((userId, s) -> {
            if (s.start.equals(start)) {
                racers.add(userId);
            }
        });
        for (String userId : racers) {
            exitRacingMode(userId, RaceServer.getPlayer(userId), reason);
        }
    }

    /** A block changed: ends the races on every raced track with a gate whose box holds it. */
    public static void changedGateBlock(String dimension, BlockPos pos, String reason) {
        // The set ends each track's races only once, even when several racers or gates match.
        Set<BlockKey> changed = new HashSet<>();
        for (Session s : SESSIONS.values()) {
            for (RaceGate g : s.track.gates) {
                // The box spans the whole rectangle, so changing any frame or opening block
                // counts.
                if (g.dimension.equals(dimension) && within(pos, g.origin, g.farthest)) {
                    changed.add(s.start);
                    break;
                }
            }
        }
        for (BlockKey start : changed) {
            exitAllPlayersFromTrack(start, reason);
        }
    }

    /** Forgets every race (server stop). */
    public static void clear() {
        SESSIONS.clear();
    }

    private static boolean within(BlockPos p, BlockPos min, BlockPos max) {
        return min.getX() <= p.getX() && p.getX() <= max.getX()
                && min.getY() <= p.getY() && p.getY() <= max.getY()
                && min.getZ() <= p.getZ() && p.getZ() <= max.getZ();
    }

    private static double distance(double[] a, double[] b) {
        double dx = b[0] - a[0];
        double dy = b[1] - a[1];
        double dz = b[2] - a[2];
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
