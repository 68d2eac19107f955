package com.galtaro.fpvdrone;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraftforge.event.network.CustomPayloadEvent;

/**
 * Client → server: the local player entered ({@code true}) or left ({@code false}) drone mode.
 *
 * <p>The server only applies drone mode to a living sender, grants flight while the drone is active
 * and restores the prior abilities on exit.
 */
public record DroneTogglePacket(boolean active) {

    public static final StreamCodec<RegistryFriendlyByteBuf, DroneTogglePacket> CODEC =
            StreamCodec.of(
                    (buf, msg) -> buf.writeBoolean(msg.active()),
                    buf -> new DroneTogglePacket(buf.readBoolean())
            );

    /**
     * Each drone pilot's abilities we overrode to grant flight: {@code [mayfly, flying]}.
     * So exit can restore exactly what the player had.
     */
    private static final Map<UUID, boolean[]> PREV_ABILITIES = new ConcurrentHashMap<>();

    public static void handle(DroneTogglePacket msg, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            if (sender == null) return;

            // A dead sender is treated as a request to leave drone mode, which also restores the
            // saved abilities.
            boolean active = msg.active() && sender.isAlive();

            DroneRegistry.set(sender.getUUID(), active);
            applyFlightExemption(sender, active);
            sender.refreshDimensions();
            // Broadcasts the applied state, not the requested one, so clients match the server.
            DroneNetwork.broadcastState(sender.getUUID(), active);

            FpvDroneMod.LOGGER.info(
                    "[fpvdrone] toggle from {}: requested={} applied={} serverBoxWidth={} serverBoxHeight={}",
                    sender.getPlainTextName(),
                    msg.active(),
                    active,
                    sender.getBbWidth(),
                    sender.getBbHeight()
            );
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Toggle flight on/off. Stashes prior abilities per UUID so one pilot's flag never
     * bleeds into another's.
     */
    private static void applyFlightExemption(ServerPlayer player, boolean active) {
        UUID id = player.getUUID();
        Abilities abilities = player.getAbilities();
        if (active) {
            // putIfAbsent keeps the first snapshot, so a repeated enable doesn't record the
            // granted flight as the player's own.
            PREV_ABILITIES.putIfAbsent(id, new boolean[]{abilities.mayfly, abilities.flying});
            abilities.mayfly = true;
            abilities.flying = true;
            player.onUpdateAbilities();
        } else {
            boolean[] prev = PREV_ABILITIES.remove(id);
            if (prev != null) {
                abilities.mayfly = prev[0];
                // Flying is restored only if mayfly was too, so the player is never left flying
                // without permission to fly.
                abilities.flying = prev[0] && prev[1];
                player.onUpdateAbilities();
            }
        }
    }

    /**
     * Server-side per-tick flight maintenance: re-engages flight for a drone player who is
     * airborne without it.
     */
    public static void maintainFlight(ServerPlayer player) {
        if (!DroneRegistry.isDrone(player.getUUID())) return;
        Abilities abilities = player.getAbilities();
        // Only re-grants while airborne. On the ground, missing flight is left alone.
        if (!player.onGround() && (!abilities.flying || !abilities.mayfly)) {
            abilities.mayfly = true;
            abilities.flying = true;
            player.onUpdateAbilities();
        }
    }

    /**
     * Drops the remembered abilities for a player.
     */
    public static void forget(UUID id) {
        // Discards the snapshot without restoring it; the player's current abilities stay as they
        // are.
        PREV_ABILITIES.remove(id);
    }
}
