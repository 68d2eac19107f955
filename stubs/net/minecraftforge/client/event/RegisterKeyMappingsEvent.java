// Stand-in for Forge's events, written from the mod's calls; not the real loader.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraftforge.eventbus.api.bus.EventBus;

/** Mods add their key bindings to the game's list here. */
public record RegisterKeyMappingsEvent(Options options) {
    public static final EventBus<RegisterKeyMappingsEvent> BUS = EventBus.create(RegisterKeyMappingsEvent.class);

    public void register(KeyMapping key) {
        options.keyMappings.add(key);
    }
}
