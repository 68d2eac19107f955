/*
 * Ships a leaderboard as a list of entries and passes it to RaceClientState.setLeaderboard on the
 * client's main thread.
 */
package com.galtaro.fpvdrone.race.net;

import com.galtaro.fpvdrone.race.RaceClientState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraftforge.event.network.CustomPayloadEvent;

/** S2C: the active track's leaderboard. */
@SuppressWarnings("UnstableApiUsage")
public record LeaderboardPacket(List<LeaderboardEntry> entries) {

    /**
     * Wire layout is a VarInt count followed, per entry, by UUID, name string and millisecond int;
     * an empty list encodes as a single zero count.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LeaderboardPacket> CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeVarInt(msg.entries().size());
                for (LeaderboardEntry e : msg.entries()) {
                    buf.writeUUID(e.userId());
                    buf.writeUtf(e.name());
                    buf.writeInt(e.millis());
                }
            },
            buf -> {
                // The count read here sizes the list up front, and the loop reads the fields in
                // exactly the order the writer emitted them.
                int n = buf.readVarInt();
                List<LeaderboardEntry> entries = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    entries.add(new LeaderboardEntry(buf.readUUID(), buf.readUtf(), buf.readInt()));
                }
                return new LeaderboardPacket(entries);
            }
    );

    public static void handle(LeaderboardPacket msg, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> RaceClientState.setLeaderboard(msg.entries()));
        ctx.setPacketHandled(true);
    }
}
