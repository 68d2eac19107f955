/*
 * Carries a player UUID and an on/off flag from server to clients; handle applies the flag to
 * DroneRegistry on the game thread and, when the player leaves drone mode, also drops their entry
 * from DroneOrientations.
 */
package com.galtaro.fpvdrone;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraftforge.event.network.CustomPayloadEvent;

/**
 * Server → client broadcast that a player entered/left drone mode.
 */
public record DroneStatePacket(UUID player, boolean active) {

    public static final StreamCodec<RegistryFriendlyByteBuf, DroneStatePacket> CODEC =
            StreamCodec.of(
                    (buf, msg) -> {
                        // The writer puts the UUID before the boolean, and the reader below must
                        // read them in that same order.
                        buf.writeUUID(msg.player());
                        buf.writeBoolean(msg.active());
                    },
                    buf -> new DroneStatePacket(buf.readUUID(), buf.readBoolean())
            );

    public static void handle(DroneStatePacket msg, CustomPayloadEvent.Context ctx) {
        // The registry update is queued to the game thread, while the packet is marked handled
        // right away.
        ctx.enqueueWork(() -> {
            DroneRegistry.set(msg.player(), msg.active());
            if (!msg.active()) {
                DroneOrientations.remove(msg.player());
            }
        });
        ctx.setPacketHandled(true);
    }
}
