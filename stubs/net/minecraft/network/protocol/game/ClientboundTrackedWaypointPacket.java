// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.network.protocol.game;

import net.minecraft.core.Vec3i;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.waypoints.Waypoint;

import java.util.UUID;

/** Adds, moves or removes a waypoint on the client's locator bar. */
public record ClientboundTrackedWaypointPacket(boolean remove, UUID id, Waypoint.Icon icon, Vec3i pos) implements Packet<Object> {
    public static ClientboundTrackedWaypointPacket addWaypointPosition(UUID id, Waypoint.Icon icon, Vec3i pos) {
        return new ClientboundTrackedWaypointPacket(false, id, icon, pos);
    }

    public static ClientboundTrackedWaypointPacket removeWaypoint(UUID id) {
        return new ClientboundTrackedWaypointPacket(true, id, null, null);
    }
}
