package com.galtaro.fpvdrone.race;

import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;

/** PLACEHOLDER: signatures only, being written. */
public final class RaceBuild {
    private RaceBuild() {
    }

    public static void startTrack(String userId, String dimension, BlockPos pos, ServerPlayer player) {
    }

    public static boolean checkBuildingMode(String userId) {
        return false;
    }

    public static void addBlock(String userId, String dimension, BlockPos pos, Direction face,
                                BiPredicate<String, BlockPos> solid, ServerPlayer player) {
    }

    public static void setTrackName(String userId, String name, ServerPlayer player) {
    }

    public static void removeTrack(String userId, String dimension, BlockPos pos, ServerPlayer player) {
    }

    public static void exitBuildingMode(String userId, ServerPlayer player) {
    }

    public static void clear() {
    }
}
