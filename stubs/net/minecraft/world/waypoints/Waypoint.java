// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.world.waypoints;

import java.util.Optional;

public interface Waypoint {
    /** How a waypoint shows on the locator bar. */
    class Icon {
        public Optional<Integer> color = Optional.empty();
    }
}
