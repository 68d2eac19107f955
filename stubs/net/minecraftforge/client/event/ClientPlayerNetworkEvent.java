// Stand-in for Forge's events, written from the mod's calls; not the real loader.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.bus.EventBus;

public final class ClientPlayerNetworkEvent {
    private ClientPlayerNetworkEvent() {
    }

    /** The local player leaves the world. */
    public record LoggingOut() {
        public static final EventBus<LoggingOut> BUS = EventBus.create(LoggingOut.class);
    }
}
