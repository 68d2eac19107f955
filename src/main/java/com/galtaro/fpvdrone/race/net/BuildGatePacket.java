/*
 * Carries one draft gate and its dimension from server to client, where the handler passes both to
 * RaceClientState.addBuildGate on the main thread.
 */
package com.galtaro.fpvdrone.race.net;

import com.galtaro.fpvdrone.race.RaceClientState;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraftforge.event.network.CustomPayloadEvent;

/** S2C: draft gate being built. */
@SuppressWarnings("UnstableApiUsage")
public record BuildGatePacket(String dimension, GateBox gate) {

    /**
     * Writes the dimension string first, then the gate's own encoding; the reader must consume
     * them in that same order or the buffer misaligns.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BuildGatePacket> CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeUtf(msg.dimension());
                msg.gate().write(buf);
            },
            buf -> new BuildGatePacket(buf.readUtf(), GateBox.read(buf))
    );

    public static void handle(BuildGatePacket msg, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> RaceClientState.addBuildGate(msg.dimension(), msg.gate()));
        ctx.setPacketHandled(true);
    }
}
