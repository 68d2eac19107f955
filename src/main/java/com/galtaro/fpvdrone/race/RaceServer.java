package com.galtaro.fpvdrone.race;

import com.galtaro.fpvdrone.DroneRegistry;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Server-side bridge for racing: a helper namespace bound to the running {@link MinecraftServer}
 * for async callbacks, players, database ids, and chat messages.
 */
public final class RaceServer {

    /** Version string of the racing feature. */
    public static final String VERSION = "26.3";

    /** The running server, or null when none is set. */
    public volatile static MinecraftServer server;

    /** True once the race database is usable. */
    public volatile static boolean databaseReady = false;

    /** Human-readable error describing why the race DB is unavailable (empty when healthy). */
    public volatile static String databaseError = "";

    private RaceServer() {}

    /** Tells the calling player the race database is unavailable and why. */
    public static void databaseUnavailable(ServerPlayer player) {
        error(player, "Racing is unavailable because the race database could not be opened. " + databaseError);
    }

    /** Runs continuation work back on the Minecraft server thread. */
    public static <T> void then(CompletableFuture<T> future, Consumer<T> onSuccess, Consumer<Throwable> onError) {
        // The callback may run on a worker thread, so the player and world work is handed back to
        // the server thread below.
        future.whenComplete((value, error) -> {
            MinecraftServer s = server;
            // With no server set, the result is silently dropped, and neither onSuccess nor
            // onError ever runs.
            if (s == null) {
                return;
            }
            s.execute(() -> {
                if (error != null) {
                    // Futures wrap failures in CompletionException, so the cause is unwrapped when
                    // present and the handler sees the real exception; a wrapper with no cause is
                    // passed on as is.
                    Throwable cause = error instanceof CompletionException && error.getCause() != null
                            ? error.getCause() : error;
                    onError.accept(cause);
                } else {
                    onSuccess.accept(value);
                }
            });
        });
    }

    /** Hex database id for a player uuid. */
    public static String getId(UUID uuid) {
        return Ids.toHex(uuid);
    }

    /** The online player with the given database user id, or null. */
    public static ServerPlayer getPlayer(String userId) {
        MinecraftServer s = server;
        if (s == null) {
            return null;
        }
        // Returns null both for a player who is offline and when no server is set.
        return s.getPlayerList().getPlayer(Ids.fromHex(userId));
    }

    /** Dimension id string for a level (e.g. "minecraft:overworld"). */
    public static String dimensionOf(Level level) {
        return level.dimension().identifier().toString();
    }

    /** Block-solidity predicate bound to the given level's dimension. */
    public static BiPredicate<String, BlockPos> solidChecker(Level level) {
        String dimension = dimensionOf(level);
        // The dimension is captured once at creation, so a position in any other dimension counts
        // as not solid without reading the level.
        return (testDimension, testPos) -> testDimension.equals(dimension) && level.getBlockState(testPos).isSolid();
    }

    /** True while the player is registered as a drone. */
    public static boolean isFlying(UUID uuid) {
        return DroneRegistry.isDrone(uuid);
    }

    public static void info(ServerPlayer player, String message) {
        send(player, message, ChatFormatting.YELLOW);
    }

    public static void error(ServerPlayer player, String message) {
        // Strips the prefix that a plain Exception's toString adds, so chat shows only the message
        // text; other exception types keep their prefix.
        if (message != null && message.startsWith("java.lang.Exception: ")) {
            message = message.substring("java.lang.Exception: ".length());
        }
        send(player, message, ChatFormatting.RED);
    }

    public static void success(ServerPlayer player, String message) {
        send(player, message, ChatFormatting.GREEN);
    }

    private static void send(ServerPlayer player, String message, ChatFormatting color) {
        // A null message is dropped rather than shown as text.
        if (player == null || message == null) {
            return;
        }
        player.sendSystemMessage(Component.literal(message).withStyle(color));
    }
}
