/*
 * Maps race tracks, their gates and recorded laps between SQLite rows and RaceTrack, RaceGate and
 * RaceLap objects. Each public method packs its SQL into one Database.supply task, so all of a
 * call's queries share the worker's single connection with no other repository task running in
 * between. Tracks are found either by dimension plus exact start block or by name compared in
 * lower case, and only rows with deleted = 0 are visible; deleting only sets that flag. Writes
 * spanning two tables switch the connection to manual commit and restore its earlier mode
 * afterwards.
 */
package com.galtaro.fpvdrone.race.db;

import com.galtaro.fpvdrone.race.Ids;
import com.galtaro.fpvdrone.race.RaceGate;
import com.galtaro.fpvdrone.race.RaceLap;
import com.galtaro.fpvdrone.race.RaceTrack;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Data-access layer. Every public method runs on the database executor and
 * returns a future.
 */
public final class RaceRepository {
    /**
     * Shared by every track SELECT so that readTrack, which reads columns by name, always finds
     * them.
     */
    private static final String TRACK_COLUMNS =
            "raceTrackId, ownerUserId, name, dimension, startPosX, startPosY, startPosZ, deleted, dateUpdated, dateCreated";

    private RaceRepository() {
    }

    private static RaceTrack readTrack(ResultSet rs) throws SQLException {
        RaceTrack t = new RaceTrack();
        t.raceTrackId = rs.getString("raceTrackId");
        t.ownerUserId = rs.getString("ownerUserId");
        t.name = rs.getString("name");
        t.dimension = rs.getString("dimension");
        t.startPosX = rs.getInt("startPosX");
        t.startPosY = rs.getInt("startPosY");
        t.startPosZ = rs.getInt("startPosZ");
        // Any nonzero stored value counts as deleted.
        t.deleted = rs.getInt("deleted") != 0;
        t.dateUpdated = rs.getLong("dateUpdated");
        t.dateCreated = rs.getLong("dateCreated");
        return t;
    }

    /**
     * Placeholders are bound X, Z, Y to match this WHERE clause, not the X, Y, Z column order.
     * When several rows match, only the first is read.
     */
    private static RaceTrack selectTrackAt(Connection c, String dimension, BlockPos pos) throws SQLException {
        String sql = "SELECT " + TRACK_COLUMNS + " FROM RaceTrack"
                + " WHERE startPosX = ? AND startPosZ = ? AND startPosY = ? AND dimension = ? AND deleted = 0";
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setInt(1, pos.getX());
            ps.setInt(2, pos.getZ());
            ps.setInt(3, pos.getY());
            ps.setString(4, dimension);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? readTrack(rs) : null;
            }
        }
    }

    /** The non-deleted track whose start position is the given block, or null if none. */
    public static CompletableFuture<RaceTrack> getTrack(String dimension, BlockPos pos) {
        return Database.supply(c -> selectTrackAt(c, dimension, pos));
    }

    /** Like {@link #getTrack}, but the track's gates are loaded too. */
    public static CompletableFuture<RaceTrack> getTrackWithGates(String dimension, BlockPos pos) {
        // Both reads run in one task, so no other repository write lands between them; gates stays
        // unset when no track is found.
        return Database.supply(c -> {
            RaceTrack track = selectTrackAt(c, dimension, pos);
            if (track != null) {
                track.gates = selectGates(c, track.raceTrackId);
            }
            return track;
        });
    }

    /** All live race track names, ordered case-insensitively. */
    public static CompletableFuture<ArrayList<String>> listTrackNames() {
        return Database.supply(c -> {
            ArrayList<String> names = new ArrayList<>();
            // Sorting on LOWER(name) puts "alpha" before "Beta", which plain binary ordering would
            // reverse. Returns an empty list, not null, when there are no live tracks.
            try (PreparedStatement ps = c.prepareStatement(
                    "SELECT name FROM RaceTrack WHERE deleted = 0 ORDER BY LOWER(name)");
                 ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    names.add(rs.getString("name"));
                }
            }
            return names;
        });
    }

    /** The non-deleted track with this name (case-insensitive), or null if none. */
    public static CompletableFuture<RaceTrack> getTrackByName(String name) {
        return Database.supply(c -> {
            // Both sides are lowercased, so "Loop" matches a stored "LOOP"; names have no unique
            // constraint, and when several rows match only the first is returned.
            String sql = "SELECT " + TRACK_COLUMNS + " FROM RaceTrack"
                    + " WHERE LOWER(name) = LOWER(?) AND deleted = 0";
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                ps.setString(1, name);
                try (ResultSet rs = ps.executeQuery()) {
                    return rs.next() ? readTrack(rs) : null;
                }
            }
        });
    }

    /**
     * Inserts a track and all its gates in one transaction. Completes with the new
     * track id, or fails if a live track already starts at this position.
     */
    public static CompletableFuture<String> insertTrackWithGates(String ownerUserId, String name, String dimension,
            BlockPos startPos, List<RaceGate> gates) {
        return Database.supply(c -> {
            // Tasks run one at a time on the worker, so no other repository task can insert at
            // this start between the check and the insert; soft-deleted tracks at the same block
            // do not count.
            if (selectTrackAt(c, dimension, startPos) != null) {
                throw new IllegalStateException("A track already exists at this position. "
                        + startPos.getX() + ", " + startPos.getY() + ", " + startPos.getZ());
            }
            String raceTrackId = Ids.newId();
            // One timestamp serves as dateUpdated and dateCreated for the track and every gate.
            long now = System.currentTimeMillis();
            // The shared connection's mode is saved here and restored in finally so later tasks
            // get it back unchanged.
            boolean previousAutoCommit = c.getAutoCommit();
            c.setAutoCommit(false);
            try {
                String trackSql = "INSERT INTO RaceTrack (raceTrackId, ownerUserId, name, dimension,"
                        + " startPosX, startPosY, startPosZ, deleted, dateUpdated, dateCreated)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, 0, ?, ?)";
                try (PreparedStatement ps = c.prepareStatement(trackSql)) {
                    ps.setString(1, raceTrackId);
                    ps.setString(2, ownerUserId);
                    ps.setString(3, name);
                    ps.setString(4, dimension);
                    ps.setInt(5, startPos.getX());
                    ps.setInt(6, startPos.getY());
                    ps.setInt(7, startPos.getZ());
                    ps.setLong(8, now);
                    ps.setLong(9, now);
                    ps.executeUpdate();
                }
                String gateSql = "INSERT INTO RaceGate (raceGateId, raceTrackId, gateIndex, dimension,"
                        + " aPosX, aPosY, aPosZ, face, bPosX, bPosY, bPosZ,"
                        + " originX, originY, originZ, farthestX, farthestY, farthestZ,"
                        + " deleted, dateUpdated, dateCreated)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, ?, ?)";
                try (PreparedStatement ps = c.prepareStatement(gateSql)) {
                    // gateIndex is the list position i, not any index the gate object carries, so
                    // gates are stored as 0, 1, 2 and so on in list order, which keeps the track's
                    // gate indexes unique.
                    for (int i = 0; i < gates.size(); i++) {
                        RaceGate g = gates.get(i);
                        // n steps through the 19 placeholders and is reset for each gate, so the
                        // last bind needs no increment. The face is stored as its enum ordinal,
                        // which selectGates maps back.
                        int n = 1;
                        ps.setString(n++, Ids.newId());
                        ps.setString(n++, raceTrackId);
                        ps.setInt(n++, i);
                        // Each gate keeps its own dimension rather than the track's.
                        ps.setString(n++, g.dimension);
                        ps.setInt(n++, g.a.getX());
                        ps.setInt(n++, g.a.getY());
                        ps.setInt(n++, g.a.getZ());
                        ps.setInt(n++, g.face.ordinal());
                        ps.setInt(n++, g.b.getX());
                        ps.setInt(n++, g.b.getY());
                        ps.setInt(n++, g.b.getZ());
                        ps.setInt(n++, g.origin.getX());
                        ps.setInt(n++, g.origin.getY());
                        ps.setInt(n++, g.origin.getZ());
                        ps.setInt(n++, g.farthest.getX());
                        ps.setInt(n++, g.farthest.getY());
                        ps.setInt(n++, g.farthest.getZ());
                        ps.setLong(n++, now);
                        ps.setLong(n, now);
                        ps.addBatch();
                    }
                    ps.executeBatch();
                }
                c.commit();
            } catch (Throwable t) {
                try {
                    c.rollback();
                } catch (SQLException ignored) {
                }
                throw t;
            } finally {
                c.setAutoCommit(previousAutoCommit);
            }
            // Reached only after commit, so a returned id names stored rows.
            return raceTrackId;
        });
    }

    /**
     * Soft-deletes the non-deleted track whose start position is the given block
     * and returns it, or null if no live track starts at the block.
     */
    public static CompletableFuture<RaceTrack> softDeleteTrackAt(String dimension, BlockPos pos) {
        return Database.supply(c -> {
            // The returned track was read before the update, so its deleted field is still false
            // and dateUpdated holds the earlier time.
            RaceTrack track = selectTrackAt(c, dimension, pos);
            if (track != null) {
                softDelete(c, track);
            }
            return track;
        });
    }

    /**
     * Soft-deletes the non-deleted track with this name (case-insensitive), returns
     * it, or null if none exists.
     */
    public static CompletableFuture<RaceTrack> softDeleteTrackByName(String name) {
        return Database.supply(c -> {
            RaceTrack track = null;
            // Same lookup as getTrackByName, but inside this task so the select and the update run
            // back to back.
            String sql = "SELECT " + TRACK_COLUMNS + " FROM RaceTrack"
                    + " WHERE LOWER(name) = LOWER(?) AND deleted = 0";
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                ps.setString(1, name);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        track = readTrack(rs);
                    }
                }
            }
            if (track != null) {
                softDelete(c, track);
            }
            return track;
        });
    }

    /**
     * Soft-deletes the given track and all of its gates in one transaction; rows are
     * kept with deleted = 1.
     */
    private static void softDelete(Connection c, RaceTrack track) throws SQLException {
        // The gate update also restamps gates already flagged; both updates share one timestamp
        // and commit together or not at all.
        long now = System.currentTimeMillis();
        boolean previousAutoCommit = c.getAutoCommit();
        c.setAutoCommit(false);
        try {
            try (PreparedStatement ps = c.prepareStatement(
                    "UPDATE RaceTrack SET deleted = 1, dateUpdated = ? WHERE raceTrackId = ?")) {
                ps.setLong(1, now);
                ps.setString(2, track.raceTrackId);
                ps.executeUpdate();
            }
            try (PreparedStatement ps = c.prepareStatement(
                    "UPDATE RaceGate SET deleted = 1, dateUpdated = ? WHERE raceTrackId = ?")) {
                ps.setLong(1, now);
                ps.setString(2, track.raceTrackId);
                ps.executeUpdate();
            }
            c.commit();
        } catch (Throwable t) {
            try {
                c.rollback();
            } catch (SQLException ignored) {
            }
            throw t;
        } finally {
            c.setAutoCommit(previousAutoCommit);
        }
    }

    private static ArrayList<RaceGate> selectGates(Connection c, String raceTrackId) throws SQLException {
        String sql = "SELECT gateIndex, dimension, aPosX, aPosY, aPosZ, face,"
                + " bPosX, bPosY, bPosZ, originX, originY, originZ, farthestX, farthestY, farthestZ"
                + " FROM RaceGate WHERE raceTrackId = ? AND deleted = 0 ORDER BY gateIndex";
        ArrayList<RaceGate> gates = new ArrayList<>();
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, raceTrackId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Direction[] dirs = Direction.values();
                    // face holds a Direction ordinal; a value outside the enum's range, such as
                    // -1, yields a null face instead of an exception.
                    int faceIndex = rs.getInt("face");
                    Direction face = faceIndex >= 0 && faceIndex < dirs.length ? dirs[faceIndex] : null;
                    RaceGate g = new RaceGate(
                            rs.getString("dimension"),
                            new BlockPos(rs.getInt("aPosX"), rs.getInt("aPosY"), rs.getInt("aPosZ")),
                            face,
                            new BlockPos(rs.getInt("bPosX"), rs.getInt("bPosY"), rs.getInt("bPosZ")));
                    // These fields are not constructor arguments, so they are set from their own
                    // columns afterwards.
                    g.raceTrackId = raceTrackId;
                    g.index = rs.getInt("gateIndex");
                    g.origin = new BlockPos(rs.getInt("originX"), rs.getInt("originY"), rs.getInt("originZ"));
                    g.farthest = new BlockPos(rs.getInt("farthestX"), rs.getInt("farthestY"), rs.getInt("farthestZ"));
                    gates.add(g);
                }
            }
        }
        return gates;
    }

    /**
     * Reads columns by name, so getBestTimes selects the r columns without aliases.
     */
    private static RaceLap readLap(ResultSet rs) throws SQLException {
        RaceLap lap = new RaceLap();
        lap.raceLapId = rs.getString("raceLapId");
        lap.raceTrackId = rs.getString("raceTrackId");
        lap.userId = rs.getString("userId");
        lap.userName = rs.getString("userName");
        lap.millis = rs.getInt("millis");
        lap.version = rs.getString("version");
        lap.dateCreated = rs.getLong("dateCreated");
        return lap;
    }

    /** The fastest lap of each user on this track, best time first, capped at {@code limit}. */
    public static CompletableFuture<ArrayList<RaceLap>> getBestTimes(String raceTrackId, int limit) {
        return Database.supply(c -> {
            // The subquery finds each user's lowest millis on the track and the join keeps every
            // lap equal to it, so tied best laps give several rows per user. Sorted by time then
            // creation, putIfAbsent keeps each user's earliest best and the LinkedHashMap keeps
            // that order. Example: A has 58000 at t1 and t2, B has 59000; rows A at t1, A at t2, B
            // give [A at t1, B], and limit 1 gives [A at t1].
            String sql = "SELECT r.raceLapId, r.raceTrackId, r.userId, r.userName, r.millis, r.version, r.dateCreated"
                    + " FROM RaceLap r"
                    + " JOIN (  SELECT userId, MIN(millis) AS bestMillis FROM RaceLap WHERE raceTrackId = ? GROUP BY userId) m"
                    + " ON r.userId = m.userId AND r.millis = m.bestMillis"
                    + " WHERE r.raceTrackId = ?"
                    + " ORDER BY r.millis ASC, r.dateCreated ASC";
            Map<String, RaceLap> byUser = new LinkedHashMap<>();
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                ps.setString(1, raceTrackId);
                ps.setString(2, raceTrackId);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        RaceLap lap = readLap(rs);
                        byUser.putIfAbsent(lap.userId, lap);
                    }
                }
            }
            ArrayList<RaceLap> result = new ArrayList<>(byUser.values());
            // A limit of 0 gives an empty list and a negative one makes subList throw, failing the
            // future; the copy returns a standalone list, not a view.
            if (result.size() > limit) {
                return new ArrayList<>(result.subList(0, limit));
            }
            return result;
        });
    }

    /** Records one completed lap, returning its new id. */
    public static CompletableFuture<String> insertLap(String raceTrackId, String userId, String userName,
            int millis, String version) {
        // dateCreated is taken when the task runs on the worker, not when insertLap is called.
        return Database.supply(c -> {
            String raceLapId = Ids.newId();
            String sql = "INSERT INTO RaceLap (raceLapId, raceTrackId, userId, userName, millis, version, dateCreated)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?)";
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                ps.setString(1, raceLapId);
                ps.setString(2, raceTrackId);
                ps.setString(3, userId);
                ps.setString(4, userName);
                ps.setInt(5, millis);
                ps.setString(6, version);
                ps.setLong(7, System.currentTimeMillis());
                ps.executeUpdate();
            }
            return raceLapId;
        });
    }
}
