/*
 * Sends the index of the gate the client should fly to next; the handler forwards it to
 * RaceClientState.setNextGate on the main thread.
 */
package com.galtaro.fpvdrone.race.net;

import com.galtaro.fpvdrone.race.RaceClientState;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraftforge.event.network.CustomPayloadEvent;

/** S2C: update the next gate to fly to. */
@SuppressWarnings("UnstableApiUsage")
public record GateIndexPacket(int nextGate) {

    /**
     * Encoded as a VarInt, so small indices take one byte; writer and reader must both use the
     * VarInt form.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GateIndexPacket> CODEC = StreamCodec.of(
            (buf, msg) -> buf.writeVarInt(msg.nextGate()),
            buf -> new GateIndexPacket(buf.readVarInt())
    );

    public static void handle(GateIndexPacket msg, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> RaceClientState.setNextGate(msg.nextGate()));
        ctx.setPacketHandled(true);
    }
}
