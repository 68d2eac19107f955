// Stand-in for Forge's events, written from the mod's calls; not the real loader.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.bus.EventBus;

public final class ViewportEvent {
    private ViewportEvent() {
    }

    /** Posted each frame while the camera's angles are worked out. */
    public record ComputeCameraAngles(float partialTick) {
        public static final EventBus<ComputeCameraAngles> BUS = EventBus.create(ComputeCameraAngles.class);
    }
}
