/*
 * Toggles the client's gate build mode: a single boolean is written and read back, then passed to
 * RaceClientState.setBuildMode on the main thread.
 */
package com.galtaro.fpvdrone.race.net;

import com.galtaro.fpvdrone.race.RaceClientState;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraftforge.event.network.CustomPayloadEvent;

/** S2C: turn the client-side gate build mode on or off. */
@SuppressWarnings("UnstableApiUsage")
public record SetBuildModePacket(boolean active) {

    public static final StreamCodec<RegistryFriendlyByteBuf, SetBuildModePacket> CODEC = StreamCodec.of(
            (buf, msg) -> buf.writeBoolean(msg.active()),
            buf -> new SetBuildModePacket(buf.readBoolean())
    );

    /**
     * Work is enqueued rather than run here so client state is touched only on the main thread;
     * the packet is marked handled straight away.
     */
    public static void handle(SetBuildModePacket msg, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> RaceClientState.setBuildMode(msg.active()));
        ctx.setPacketHandled(true);
    }
}
