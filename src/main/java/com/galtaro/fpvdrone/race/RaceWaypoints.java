package com.galtaro.fpvdrone.race;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.Vec3i;
import net.minecraft.network.protocol.game.ClientboundTrackedWaypointPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.waypoints.Waypoint;

/**
 * Locator-bar waypoints for the gate a player is heading to.
 *
 * <p>A randomly-generated {@link UUID} per player tracks a client-side waypoint at a gate's centre;
 * showing another gate re-sends the waypoint under the same uuid, and hiding removes it from the
 * client.
 */
public final class RaceWaypoints {

    /** Locator-bar icon colour (RRGGBB). */
    private static final int COLOR = 0xFFD166;

    /** Active waypoint uuid per player. */
    private static final Map<UUID, UUID> WAYPOINT_IDS = new HashMap<>();

    private RaceWaypoints() {}

    /** Adds (first time) or moves the waypoint to the centre of {@code gate} for this player. */
    public static void show(ServerPlayer player, RaceGate gate) {
        V3 c = gate.getCenter();
        // Rounds the gate centre to the nearest block, since the waypoint packet takes integer
        // coordinates.
        Vec3i pos = new Vec3i(Math.round(c.x), Math.round(c.y), Math.round(c.z));
        // Each player keeps one uuid until hide, forget or clear, so showing a new gate moves the
        // client's waypoint instead of adding a second one.
        UUID id = WAYPOINT_IDS.computeIfAbsent(player.getUUID(), k -> UUID.randomUUID());
        Waypoint.Icon icon = new Waypoint.Icon();
        icon.color = Optional.of(COLOR);
        // Unlike hide, this does not check for a null player.
        player.connection.send(ClientboundTrackedWaypointPacket.addWaypointPosition(id, icon, pos));
    }

    /** Removes this player's active waypoint from their client, if any. */
    public static void hide(ServerPlayer player) {
        if (player == null) return;
        // Removing the entry first means a later show creates a fresh uuid.
        UUID id = WAYPOINT_IDS.remove(player.getUUID());
        if (id == null) return;
        player.connection.send(ClientboundTrackedWaypointPacket.removeWaypoint(id));
    }

    /** Drops tracking for a player without sending anything to their client. */
    public static void forget(UUID playerUuid) {
        WAYPOINT_IDS.remove(playerUuid);
    }

    /** Forgets all tracking. */
    public static void clear() {
        WAYPOINT_IDS.clear();
    }
}
