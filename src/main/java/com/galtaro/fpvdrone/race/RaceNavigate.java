package com.galtaro.fpvdrone.race;

import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/** PLACEHOLDER: signatures only, being written. */
public final class RaceNavigate {
    private RaceNavigate() {
    }

    public static void handleRightClickTrack(String userId, String dimension, BlockPos pos,
                                             BiPredicate<String, BlockPos> solid, ServerPlayer player) {
    }

    public static boolean checkRacingMode(String userId) {
        return false;
    }

    public static void onPlayerMoved(String userId, String dimension, double[] pos, ServerPlayer player) {
    }

    public static void exitRacingMode(String userId, ServerPlayer player, String reason) {
    }

    public static void exitAllPlayersFromTrack(BlockKey start, String reason) {
    }

    public static void changedGateBlock(String dimension, BlockPos pos, String reason) {
    }

    public static void clear() {
    }
}
