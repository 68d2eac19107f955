// Stand-in for Forge's events, written from the mod's calls; not the real loader.
package net.minecraftforge.client.event;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class RenderAvatarEvent {
    private RenderAvatarEvent() {
    }

    /** Before a player's avatar is drawn, with its render state. */
    public record Pre(AvatarRenderState getState) {
        public static final EventBus<Pre> BUS = EventBus.create(Pre.class);
    }
}
