// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelData;

import java.util.Map;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Map<BlockPos, BlockState> blocks) {
        super(dimension, blocks);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    /** The world spawn: on the overworld's floor at 0, 0, facing south. */
    public LevelData.RespawnData getRespawnData() {
        // This stub always gives the same spawn. The game reads it from the level data, where it
        // can be changed.
        return new LevelData.RespawnData(Level.OVERWORLD, new BlockPos(0, FLOOR_Y, 0), 0.0F);
    }

    /** The blocks set in this level (not the floor), for sharing with a client level. */
    public Map<BlockPos, BlockState> blockMap() {
        return blocks;
    }
}
