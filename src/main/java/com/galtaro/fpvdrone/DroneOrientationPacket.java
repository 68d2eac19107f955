/*
 * Carries the pilot's camera quaternion from the client to the server. On the main thread the
 * handler drops the packet if it has no sender, the sender is not a registered drone, or its
 * squared length is non-finite or near zero. Otherwise it relays the four values unchanged to
 * players tracking the sender.
 */
package com.galtaro.fpvdrone;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record DroneOrientationPacket(float x, float y, float z, float w) {

    public static final StreamCodec<RegistryFriendlyByteBuf, DroneOrientationPacket> CODEC =
            StreamCodec.of(
                    (buf, packet) -> {
                        // Write order must match the four reads below.
                        buf.writeFloat(packet.x());
                        buf.writeFloat(packet.y());
                        buf.writeFloat(packet.z());
                        buf.writeFloat(packet.w());
                    },
                    buf -> new DroneOrientationPacket(
                            buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat()));

    public static void handle(DroneOrientationPacket packet, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> {
            // Null when the packet did not come from a player connection.
            ServerPlayer sender = ctx.getSender();
            if (sender == null) {
                return;
            }
            // Rejections are logged at most once a second per sender, since the key embeds the
            // UUID.
            if (!DroneRegistry.isDrone(sender.getUUID())) {
                DroneDebug.log("server-reject-" + sender.getUUID(),
                        "server: orientation from " + sender.getName().getString()
                                + " ignored, not a drone on the server");
                return;
            }
            // Not normalized here; receiving clients normalize in DroneOrientations.set.
            float lengthSq = packet.x() * packet.x() + packet.y() * packet.y()
                    + packet.z() * packet.z() + packet.w() * packet.w();
            // Rejects NaN or infinite values and near-zero quaternions, for example four
            // components of 1e-4, whose squared length 4e-8 is below 1e-6.
            if (!Float.isFinite(lengthSq) || lengthSq < 1.0e-6f) {
                return;
            }
            DroneDebug.log("server-relay-" + sender.getUUID(), "server: relaying orientation from "
                    + sender.getName().getString() + " (" + packet.x() + ", " + packet.y() + ", "
                    + packet.z() + ", " + packet.w() + ")");
            DroneNetwork.relayOrientation(sender, packet.x(), packet.y(), packet.z(), packet.w());
        });
        ctx.setPacketHandled(true);
    }
}
