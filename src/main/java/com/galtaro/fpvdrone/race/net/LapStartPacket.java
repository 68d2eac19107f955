/*
 * Signals the start of a new lap with the previous lap's time in milliseconds, which the handler
 * hands to RaceClientState.startLap on the main thread.
 */
package com.galtaro.fpvdrone.race.net;

import com.galtaro.fpvdrone.race.RaceClientState;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraftforge.event.network.CustomPayloadEvent;

/** S2C: a new lap started, carrying the previous lap time. */
@SuppressWarnings("UnstableApiUsage")
public record LapStartPacket(int lastLapMillis) {

    /**
     * Uses a fixed four-byte int rather than a VarInt; reading it with any other width would
     * misalign the buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LapStartPacket> CODEC = StreamCodec.of(
            (buf, msg) -> buf.writeInt(msg.lastLapMillis()),
            buf -> new LapStartPacket(buf.readInt())
    );

    public static void handle(LapStartPacket msg, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> RaceClientState.startLap(msg.lastLapMillis()));
        ctx.setPacketHandled(true);
    }
}
