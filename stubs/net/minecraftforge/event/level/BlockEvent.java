// Stand-in for Forge's events, written from the mod's calls; not the real loader.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.bus.EventBus;

import java.util.List;

public class BlockEvent {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    public BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    public static class BreakEvent extends BlockEvent {
        /**
         * Listeners on this plain bus cannot cancel a break, and Game removes the block after
         * posting whatever they do, unlike Forge, where BreakEvent is cancellable and a cancelled
         * break keeps the block.
         */
        public static final EventBus<BreakEvent> BUS = EventBus.create(BreakEvent.class);

        private final Player player;

        public BreakEvent(LevelAccessor level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }

    public static class EntityPlaceEvent extends BlockEvent {
        public static final EventBus<EntityPlaceEvent> BUS = EventBus.create(EntityPlaceEvent.class);

        private final Entity entity;

        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, BlockState placed, Entity entity) {
            super(level, pos, placed);
            this.entity = entity;
        }

        public Entity getEntity() {
            return entity;
        }

        public BlockState getPlacedBlock() {
            return getState();
        }
    }

    /** A placement that sets several blocks at once, such as a door. */
    public static class EntityMultiPlaceEvent extends EntityPlaceEvent {
        public static final EventBus<EntityMultiPlaceEvent> BUS = EventBus.create(EntityMultiPlaceEvent.class);

        public EntityMultiPlaceEvent(LevelAccessor level, List<BlockPos> positions, BlockState placed, Entity entity) {
            // Only the first position is kept, unlike Forge, whose event also lists a snapshot of
            // every block the placement replaced.
            super(level, positions.get(0), placed, entity);
        }
    }
}
