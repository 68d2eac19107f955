// Stand-in for Forge's events, written from the mod's calls; not the real loader.
package net.minecraftforge.event;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class TickEvent {
    private TickEvent() {
    }

    public static final class ClientTickEvent {
        private ClientTickEvent() {
        }

        public record Pre() {
            public static final EventBus<Pre> BUS = EventBus.create(Pre.class);
        }

        public record Post() {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);
        }
    }

    public static final class PlayerTickEvent {
        private PlayerTickEvent() {
        }

        public record Post(Player player) {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);
        }
    }
}
