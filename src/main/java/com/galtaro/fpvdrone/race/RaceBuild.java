package com.galtaro.fpvdrone.race;

import com.galtaro.fpvdrone.race.db.RaceRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side track building: placing a target block starts a draft, stick right-clicks add its
 * gates corner by corner, and a stick right-click on the target block saves it. One draft per
 * player, keyed by the hex user id; everything runs on the server thread.
 */
public final class RaceBuild {

    /** A track being built. */
    private static final class Draft {
        final String dimension;
        final BlockPos start;
        String name;
        final List<RaceGate> gates = new ArrayList<>();
        // The first corner of the gate being clicked and its face; null between gates.
        BlockPos cornerA;
        Direction face;

        Draft(String dimension, BlockPos start) {
            this.dimension = dimension;
            this.start = start;
        }
    }

    /**
     * This is a plain HashMap with no locking. It relies on every access, including the
     * RaceServer.then callbacks, running on the server thread.
     */
    private static final Map<String, Draft> DRAFTS = new HashMap<>();

    private RaceBuild() {
    }

    /** A target block was placed: starts a draft there unless a live track already starts there. */
    public static void startTrack(String userId, String dimension, BlockPos pos, ServerPlayer player) {
        if (!RaceServer.databaseReady) {
            RaceServer.databaseUnavailable(player);
            return;
        }
        // The draft is created only once the asynchronous lookup answers, so nothing changes
        // before then.
        RaceServer.then(RaceRepository.getTrack(dimension, pos), track -> {
            if (track != null) {
                RaceServer.error(player, "Track '" + track.name + "' already starts at this block.");
                return;
            }
            // Replaces any earlier draft; the build mode packet also clears the client's gates.
            DRAFTS.put(userId, new Draft(dimension, pos));
            RaceNet.sendBuildMode(player, true);
            RaceServer.info(player, "Building a track. Name it with /race setName <name>, right-click two"
                    + " opposite corners of each gate's frame with a stick, in flight order, then right-click"
                    + " this target block with the stick to save.");
        }, error -> RaceServer.error(player, "Unable to check this block for a track. " + error.getMessage()));
    }

    /** Whether the player has a draft. */
    public static boolean checkBuildingMode(String userId) {
        return DRAFTS.containsKey(userId);
    }

    /** A stick right-click while building: saves on the start block, else a gate corner. */
    public static void addBlock(String userId, String dimension, BlockPos pos, Direction face,
                                BiPredicate<String, BlockPos> solid, ServerPlayer player) {
        Draft draft = DRAFTS.get(userId);
        if (draft == null) {
            return;
        }
        // The dimension is checked first, so a block at the start position in another dimension
        // never saves the draft.
        if (!dimension.equals(draft.dimension)) {
            RaceServer.error(player, "This track is being built in " + draft.dimension + "; its gates must be there too.");
            return;
        }
        if (pos.equals(draft.start)) {
            save(userId, draft, player);
            return;
        }
        // This is the 1-based number of the gate now being clicked.
        int number = draft.gates.size() + 1;
        if (draft.cornerA == null) {
            draft.cornerA = pos;
            draft.face = face;
            RaceServer.info(player, "Gate " + number + ": first corner set. Right-click the opposite corner.");
            return;
        }
        BlockPos a = draft.cornerA;
        Direction aFace = draft.face;
        // Either way the next click starts a new gate.
        draft.cornerA = null;
        // Both corners must share the coordinate along the first corner's face axis. For example,
        // a north face needs equal z values. The second click's face is ignored.
        if (coordinate(a, aFace.getAxis()) != coordinate(pos, aFace.getAxis())) {
            RaceServer.error(player, "Gate " + number + " was not added: its two corners must lie in one plane"
                    + " across the clicked face. Right-click its first corner again.");
            return;
        }
        RaceGate gate = new RaceGate(dimension, a, aFace, pos);
        // getInterior also stores the opening's row ranges on the gate.
        if (gate.getInterior(solid).blocks.isEmpty()) {
            RaceServer.error(player, "Gate " + number + " was not added: the frame between the corners has no"
                    + " enclosed opening. Right-click its first corner again.");
            return;
        }
        // The index is the 0-based flight order.
        gate.index = draft.gates.size();
        draft.gates.add(gate);
        RaceNet.sendBuildGate(player, gate);
        RaceServer.info(player, "Gate " + number + " added");
    }

    /**
     * Saves the draft when it has a name that no live track took meanwhile and a gate; the draft
     * stays when saving fails.
     */
    private static void save(String userId, Draft draft, ServerPlayer player) {
        List<String> missing = new ArrayList<>();
        // Both missing parts are gathered so one message names them all.
        if (draft.name == null) {
            missing.add("a name (/race setName <name>)");
        }
        if (draft.gates.isEmpty()) {
            missing.add("at least one gate");
        }
        if (!missing.isEmpty()) {
            RaceServer.error(player, "The track cannot be saved yet: it needs " + String.join(" and ", missing) + ".");
            return;
        }
        if (!RaceServer.databaseReady) {
            RaceServer.databaseUnavailable(player);
            return;
        }
        String name = draft.name;
        int count = draft.gates.size();
        Consumer<Throwable> failed = error -> RaceServer.error(player, "Unable to save the track. " + error.getMessage());
        // The name is checked again here, since another track may have taken it after setName
        // accepted it.
        RaceServer.then(RaceRepository.getTrackByName(name), track -> {
            if (track != null) {
                refuseTakenName(player, track);
                return;
            }
            RaceServer.then(RaceRepository.insertTrackWithGates(userId, name, draft.dimension, draft.start,
                    List.copyOf(draft.gates)), id -> {
                // Building ends only if this draft is still the player's one.
                if (DRAFTS.remove(userId, draft)) {
                    RaceNet.sendBuildMode(player, false);
                }
                RaceServer.success(player, "Track '" + name + "' saved with " + count + (count == 1 ? " gate." : " gates."));
            }, failed);
        }, failed);
    }

    private static void refuseTakenName(ServerPlayer player, RaceTrack track) {
        RaceServer.error(player, "A track named '" + track.name + "' already exists; choose another name,"
                + " since /race tp and /race delete find tracks by name.");
    }

    /** Names the draft; refuses an empty name and one that a live track already has. */
    public static void setTrackName(String userId, String name, ServerPlayer player) {
        Draft draft = DRAFTS.get(userId);
        if (draft == null) {
            return;
        }
        // The cleaned name, not the raw argument, is both checked and stored.
        String clean = Ids.sanitizeName(name);
        if (clean.isEmpty()) {
            RaceServer.error(player, "That name is empty once cleaned: use printable characters other than"
                    + " spaces and backslashes.");
            return;
        }
        if (!RaceServer.databaseReady) {
            RaceServer.databaseUnavailable(player);
            return;
        }
        RaceServer.then(RaceRepository.getTrackByName(clean), track -> {
            if (track != null) {
                refuseTakenName(player, track);
                return;
            }
            // If the draft was replaced or dropped during the lookup, the name is discarded
            // without a message.
            if (DRAFTS.get(userId) == draft) {
                draft.name = clean;
                RaceServer.success(player, "The track is named '" + clean + "'.");
            }
        }, error -> RaceServer.error(player, "Unable to check the name. " + error.getMessage()));
    }

    /** A target block was broken: drops the player's draft there, or deletes the live track there. */
    public static void removeTrack(String userId, String dimension, BlockPos pos, ServerPlayer player) {
        Draft draft = DRAFTS.get(userId);
        // A draft is dropped before the database check, so this works even without a database.
        if (draft != null && draft.dimension.equals(dimension) && draft.start.equals(pos)) {
            exitBuildingMode(userId, player);
            return;
        }
        if (!RaceServer.databaseReady) {
            RaceServer.databaseUnavailable(player);
            return;
        }
        // The name is read now, before the asynchronous delete.
        String who = player.getPlainTextName();
        RaceServer.then(RaceRepository.softDeleteTrackAt(dimension, pos), track -> {
            // Most target blocks start no track.
            if (track == null) {
                return;
            }
            RaceNavigate.exitAllPlayersFromTrack(new BlockKey(dimension, pos), "The track was deleted by " + who);
            RaceServer.success(player, "Track '" + track.name + "' was deleted.");
        }, error -> RaceServer.error(player, "Unable to delete the track. " + error.getMessage()));
    }

    /** Drops the draft; with a player (null at logout), ends build mode on the client and says so. */
    public static void exitBuildingMode(String userId, ServerPlayer player) {
        // With a null player the draft is still removed, and no packet or message is sent.
        if (DRAFTS.remove(userId) == null || player == null) {
            return;
        }
        RaceNet.sendBuildMode(player, false);
        RaceServer.info(player, "Track building stopped; the unsaved track was dropped.");
    }

    /** Forgets every draft (server stop). */
    public static void clear() {
        DRAFTS.clear();
    }

    private static int coordinate(BlockPos pos, Direction.Axis axis) {
        return switch (axis) {
            case X -> pos.getX();
            case Y -> pos.getY();
            case Z -> pos.getZ();
        };
    }
}
