// Stand-in for Forge's events, written from the mod's calls; not the real loader.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.bus.EventBus;

import java.util.List;

public final class ScreenEvent {
    private ScreenEvent() {
    }

    public static final class Init {
        private Init() {
        }

        /** After a screen built its widgets. */
        public record Post(Screen getScreen, List<GuiEventListener> getListenersList) {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);
        }
    }
}
