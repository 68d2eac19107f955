// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The client's copy of the dimension the local player is in, and the entities it shows. */
public class ClientLevel extends Level {
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    public ClientLevel(ResourceKey<Level> dimension, Map<BlockPos, BlockState> blocks) {
        super(dimension, blocks);
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public void addEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    public void removeEntity(int id) {
        entities.remove(id);
    }

    public List<Entity> entitiesForRendering() {
        return new ArrayList<>(entities.values());
    }
}
