/*
 * Declares the mod's play-phase network channel and registers its packet types, two sent to the
 * server and eight sent to clients. The static helpers wrap each send with its target. Toggles and
 * orientations go to the server, drone state goes to all players or to one player, and orientation
 * is relayed to the players tracking the pilot. Orientation travels from the client through
 * sendOrientation, then through DroneOrientationPacket's server check and relayOrientation, and
 * reaches other clients as a DroneOrientationBroadcastPacket.
 */
package com.galtaro.fpvdrone;

import com.galtaro.fpvdrone.race.net.BuildGatePacket;
import com.galtaro.fpvdrone.race.net.GateIndexPacket;
import com.galtaro.fpvdrone.race.net.LapStartPacket;
import com.galtaro.fpvdrone.race.net.LeaderboardPacket;
import com.galtaro.fpvdrone.race.net.RaceModePacket;
import com.galtaro.fpvdrone.race.net.SetBuildModePacket;

import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

public final class DroneNetwork {

    /**
     * Sent in the channel handshake; both sides must report the same number.
     */
    private static final int PROTOCOL_VERSION = 3;

    public static final SimpleChannel CHANNEL = ChannelBuilder
            .named(Identifier.fromNamespaceAndPath("fpvdrone", "main"))
            .networkProtocolVersion(PROTOCOL_VERSION)
            .simpleChannel();

    private DroneNetwork() {
    }

    public static void register() {
        // Registration order assigns each packet's id, so both sides need the same list in the
        // same order.
        CHANNEL.play()
                .serverbound(s -> s
                        .add(DroneTogglePacket.class, DroneTogglePacket.CODEC, DroneTogglePacket::handle)
                        .add(DroneOrientationPacket.class, DroneOrientationPacket.CODEC, DroneOrientationPacket::handle))
                .clientbound(c -> c
                        .add(DroneStatePacket.class, DroneStatePacket.CODEC, DroneStatePacket::handle)
                        .add(DroneOrientationBroadcastPacket.class, DroneOrientationBroadcastPacket.CODEC, DroneOrientationBroadcastPacket::handle)
                        .add(SetBuildModePacket.class, SetBuildModePacket.CODEC, SetBuildModePacket::handle)
                        .add(BuildGatePacket.class, BuildGatePacket.CODEC, BuildGatePacket::handle)
                        .add(RaceModePacket.class, RaceModePacket.CODEC, RaceModePacket::handle)
                        .add(GateIndexPacket.class, GateIndexPacket.CODEC, GateIndexPacket::handle)
                        .add(LapStartPacket.class, LapStartPacket.CODEC, LapStartPacket::handle)
                        .add(LeaderboardPacket.class, LeaderboardPacket.CODEC, LeaderboardPacket::handle));
    }

    public static void sendToggle(boolean active) {
        // No-argument SERVER target: sent from this client to the server it is connected to.
        CHANNEL.send(new DroneTogglePacket(active), PacketDistributor.SERVER.noArg());
    }

    public static void sendOrientation(float x, float y, float z, float w) {
        CHANNEL.send(new DroneOrientationPacket(x, y, z, w), PacketDistributor.SERVER.noArg());
    }

    public static void broadcastState(UUID player, boolean active) {
        // Reaches every connected player.
        CHANNEL.send(new DroneStatePacket(player, active), PacketDistributor.ALL.noArg());
    }

    public static void sendStateTo(ServerPlayer target, UUID player, boolean active) {
        // Reaches only the given target player.
        CHANNEL.send(new DroneStatePacket(player, active), PacketDistributor.PLAYER.with(target));
    }

    public static void relayOrientation(ServerPlayer pilot, float x, float y, float z, float w) {
        // TRACKING_ENTITY reaches players tracking the pilot, but not the pilot itself.
        CHANNEL.send(
                new DroneOrientationBroadcastPacket(pilot.getUUID(), x, y, z, w),
                PacketDistributor.TRACKING_ENTITY.with(pilot));
    }
}
