package com.galtaro.fpvdrone.race;

import com.galtaro.fpvdrone.DroneNetwork;
import com.galtaro.fpvdrone.race.net.BuildGatePacket;
import com.galtaro.fpvdrone.race.net.GateBox;
import com.galtaro.fpvdrone.race.net.GateIndexPacket;
import com.galtaro.fpvdrone.race.net.LapStartPacket;
import com.galtaro.fpvdrone.race.net.LeaderboardEntry;
import com.galtaro.fpvdrone.race.net.LeaderboardPacket;
import com.galtaro.fpvdrone.race.net.RaceModePacket;
import com.galtaro.fpvdrone.race.net.SetBuildModePacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Pushes race state down to one player as network packets (over the mod's
 * {@link com.galtaro.fpvdrone.DroneNetwork} channel).
 *
 * <p>Every method returns immediately when {@code player} is null, so callers may pass an absent
 * player freely.
 */
public final class RaceNet {

    private RaceNet() {}

    /** Sends one packet to the given player, no-op on a null player. */
    private static void send(ServerPlayer player, Object packet) {
        // The null check has to stay here, since every public sender depends on it to be a no-op
        // for an absent player.
        if (player == null) return;
        DroneNetwork.CHANNEL.send(packet, PacketDistributor.PLAYER.with(player));
    }

    /**
     * Converts a {@link RaceGate} into its wire form: its {@code origin}/{@code farthest} block
     * corners. Used by {@link #sendBuildGate} and {@link #sendRaceStart}.
     */
    public static GateBox box(RaceGate gate) {
        // Only the two corners are sent, never the dimension; callers that need it attach it
        // themselves.
        return new GateBox(gate.origin.getX(), gate.origin.getY(), gate.origin.getZ(),
                gate.farthest.getX(), gate.farthest.getY(), gate.farthest.getZ());
    }

    /** Turns the player's build mode on or off. */
    public static void sendBuildMode(ServerPlayer player, boolean active) {
        send(player, new SetBuildModePacket(active));
    }

    /** Sends a single placed gate together with its dimension. */
    public static void sendBuildGate(ServerPlayer player, RaceGate gate) {
        send(player, new BuildGatePacket(gate.dimension, box(gate)));
    }

    /**
     * Starts race mode for this player: hands them the track name, dimension and the ordered gate
     * boxes.
     */
    public static void sendRaceStart(ServerPlayer player, RaceTrack track) {
        // Presizing to the gate count means the list never grows; gates keep the track's order, so
        // the client's gate index lines up with the server's.
        List<GateBox> gates = new ArrayList<>(track.gates.size());
        for (RaceGate gate : track.gates) gates.add(box(gate));
        // The true flag marks a start; sendRaceStop uses RaceModePacket.stop() instead of building
        // this packet with false.
        send(player, new RaceModePacket(true, track.name, track.dimension, gates));
    }

    /** Ends race mode for this player. */
    public static void sendRaceStop(ServerPlayer player) {
        send(player, RaceModePacket.stop());
    }

    /** Sets the client's next-gate index. */
    public static void sendNextGate(ServerPlayer player, int index) {
        send(player, new GateIndexPacket(index));
    }

    /** Starts a fresh timed lap on the client and tells it the last lap's time. */
    public static void sendLapStart(ServerPlayer player, int lastLapMillis) {
        send(player, new LapStartPacket(lastLapMillis));
    }

    /** Pushes the ordered leaderboard entries to the player. */
    public static void sendLeaderboard(ServerPlayer player, List<RaceLap> laps) {
        List<LeaderboardEntry> entries = new ArrayList<>(laps.size());
        for (RaceLap lap : laps) {
            // User ids are stored as hex strings and turned back into uuids for the wire; laps go
            // out in the order given, so the caller owns sorting.
            entries.add(new LeaderboardEntry(Ids.fromHex(lap.userId), lap.userName, lap.millis));
        }
        send(player, new LeaderboardPacket(entries));
    }
}
