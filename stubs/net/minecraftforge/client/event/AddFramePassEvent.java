// Stand-in for Forge's events, written from the mod's calls; not the real loader.
package net.minecraftforge.client.event;

import net.minecraft.resources.Identifier;
import net.minecraftforge.client.FramePassManager;
import net.minecraftforge.eventbus.api.bus.EventBus;

public record AddFramePassEvent(FramePassManager manager) {
    public static final EventBus<AddFramePassEvent> BUS = EventBus.create(AddFramePassEvent.class);

    public void addPass(Identifier id, FramePassManager.PassDefinition pass) {
        manager.add(id, pass);
    }
}
