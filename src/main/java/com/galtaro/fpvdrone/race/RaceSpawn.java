package com.galtaro.fpvdrone.race;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelData;

/**
 * The overworld's world spawn, resolved relative to the correct dimension.
 *
 * The overworld's {@link LevelData.RespawnData} carries the destination <em>dimension</em>, the
 * {@link BlockPos} and the yaw; this helper hands them back together.
 */
public final class RaceSpawn {

    /** A world spawn: the {@link #level} to teleport into, the block {@link #pos} inside it and the yaw. */
    public record Spawn(ServerLevel level, BlockPos pos, float yaw) {}

    private RaceSpawn() {}

    /** The current world spawn resolved to a live {@link ServerLevel}, or null if its dimension isn't loaded. */
    public static Spawn get(MinecraftServer server) {
        // The spawn is always read from the overworld, but the dimension it names may be another
        // one, so it is resolved through the server.
        LevelData.RespawnData data = server.overworld().getRespawnData();
        ServerLevel level = server.getLevel(data.dimension());
        // Callers must handle null when that dimension is not loaded.
        if (level == null) return null;
        return new Spawn(level, data.pos(), data.yaw());
    }
}
