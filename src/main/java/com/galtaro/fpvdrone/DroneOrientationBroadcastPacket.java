/*
 * Carries a pilot's UUID and camera quaternion from the server to clients. Its handler runs on the
 * main thread, counts the packet for debugging and stores the orientation only if the client's
 * registry lists the pilot as a drone.
 */
package com.galtaro.fpvdrone;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record DroneOrientationBroadcastPacket(UUID player, float x, float y, float z, float w) {

    public static final StreamCodec<RegistryFriendlyByteBuf, DroneOrientationBroadcastPacket> CODEC =
            StreamCodec.of(
                    (buf, packet) -> {
                        // Write order must match the read order below: UUID, then x, y, z, w.
                        buf.writeUUID(packet.player());
                        buf.writeFloat(packet.x());
                        buf.writeFloat(packet.y());
                        buf.writeFloat(packet.z());
                        buf.writeFloat(packet.w());
                    },
                    buf -> new DroneOrientationBroadcastPacket(
                            buf.readUUID(),
                            buf.readFloat(),
                            buf.readFloat(),
                            buf.readFloat(),
                            buf.readFloat()));

    public static void handle(DroneOrientationBroadcastPacket packet, CustomPayloadEvent.Context ctx) {
        // Moves the work off the network thread onto the main thread, where the renderer reads
        // these maps.
        ctx.enqueueWork(() -> {
            boolean isDrone = DroneRegistry.isDrone(packet.player());
            // Counted before the registry check, so the debug line shows packets arriving even for
            // a player not listed as a drone.
            DroneDebug.markReceived(packet.player());
            DroneDebug.log("client-recv-" + packet.player(), "client: orientation for "
                    + packet.player() + " registryDrone=" + isDrone + " ("
                    + packet.x() + ", " + packet.y() + ", " + packet.z() + ", " + packet.w() + ")");
            if (isDrone) {
                // set normalizes the quaternion and drops near-zero ones.
                DroneOrientations.set(packet.player(), packet.x(), packet.y(), packet.z(), packet.w());
            }
        });
        ctx.setPacketHandled(true);
    }
}
