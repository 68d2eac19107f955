// Stand-in for Forge's events, written from the mod's calls; not the real loader.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.bus.EventBus;

import java.util.List;

public class ExplosionEvent {
    private final Level level;

    public ExplosionEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** Posted with the blocks an explosion is about to remove. */
    public static class Detonate extends ExplosionEvent {
        public static final EventBus<Detonate> BUS = EventBus.create(Detonate.class);

        private final List<BlockPos> affected;

        public Detonate(Level level, List<BlockPos> affected) {
            super(level);
            this.affected = affected;
        }

        /**
         * There are no affected entities here, unlike Forge's Detonate.
         */
        public List<BlockPos> getAffectedBlocks() {
            return affected;
        }
    }
}
