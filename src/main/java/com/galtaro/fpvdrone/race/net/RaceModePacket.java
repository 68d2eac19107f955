/*
 * Turns client race mode on or off: a racing packet carries the track name, dimension and gate
 * boxes to RaceClientState.startRacing, while a non-racing one calls stopRacing. The choice
 * between them is made on the main thread inside the handler.
 */
package com.galtaro.fpvdrone.race.net;

import com.galtaro.fpvdrone.race.RaceClientState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraftforge.event.network.CustomPayloadEvent;

/**
 * S2C: race mode starting (gate boxes included) or stopping.
 */
@SuppressWarnings("UnstableApiUsage")
public record RaceModePacket(boolean racing, String trackName, String dimension, List<GateBox> gates) {

    /**
     * All four fields are written even when racing is false, so a stop packet still carries two
     * empty strings and a zero gate count.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RaceModePacket> CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeBoolean(msg.racing());
                buf.writeUtf(msg.trackName());
                buf.writeUtf(msg.dimension());
                buf.writeVarInt(msg.gates().size());
                for (GateBox g : msg.gates()) {
                    g.write(buf);
                }
            },
            buf -> {
                boolean racing = buf.readBoolean();
                String name = buf.readUtf();
                String dimension = buf.readUtf();
                int n = buf.readVarInt();
                List<GateBox> gates = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    gates.add(GateBox.read(buf));
                }
                return new RaceModePacket(racing, name, dimension, gates);
            }
    );

    /**
     * Builds the stop message; its empty name, dimension and gate list are never read by handle,
     * since racing is false.
     */
    public static RaceModePacket stop() {
        return new RaceModePacket(false, "", "", List.of());
    }

    public static void handle(RaceModePacket msg, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> {
            if (msg.racing()) {
                RaceClientState.startRacing(msg.trackName(), msg.dimension(), msg.gates());
            } else {
                RaceClientState.stopRacing();
            }
        });
        ctx.setPacketHandled(true);
    }
}
