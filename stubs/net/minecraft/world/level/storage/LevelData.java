// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface LevelData {
    /** Where the world spawn is: its dimension, block and yaw. */
    record RespawnData(ResourceKey<Level> dimension, BlockPos pos, float yaw) {
    }
}
