/*
 * Connects Forge server events to the racing code. Server start stores the server and opens the
 * database, recording readiness and any error in RaceServer for the commands to check. Server stop
 * undoes that and clears all in-memory racing state. Block placements, breaks and explosions are
 * reported to RaceNavigate as possible gate changes, while placing and breaking target blocks
 * drives RaceBuild. Right-clicks are debounced through a shared map before being routed to
 * building or navigation, and player ticks and logouts feed or end racing and building sessions.
 */
package com.galtaro.fpvdrone.race;

import com.galtaro.fpvdrone.FpvDroneMod;
import com.galtaro.fpvdrone.race.db.Database;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Forge event wiring for racing: opens and closes the database with the server,
 * registers the commands, and reacts to block and movement events.
 */
public final class RaceEvents {
    // Minimum time between two handled right-clicks on the same block
    private static final long DEBOUNCE_MILLIS = 200L;

    /**
     * Maps player, dimension and block to the last right-click time in milliseconds; shared by all
     * players and emptied when the server stops.
     */
    private static final Map<String, Long> lastRightClick = new HashMap<>();

    private RaceEvents() {
    }

    /**
     * Attaches every handler in this class to its event bus.
     */
    public static void register() {
        ServerStartingEvent.BUS.addListener(RaceEvents::onServerStarting);
        ServerStoppedEvent.BUS.addListener(RaceEvents::onServerStopped);
        RegisterCommandsEvent.BUS.addListener(RaceEvents::onRegisterCommands);
        BlockEvent.EntityPlaceEvent.BUS.addListener(RaceEvents::onBlockPlace);
        BlockEvent.EntityMultiPlaceEvent.BUS.addListener(RaceEvents::onBlockPlaceMulti);
        BlockEvent.BreakEvent.BUS.addListener(RaceEvents::onBlockBreak);
        ExplosionEvent.Detonate.BUS.addListener(RaceEvents::onExplosion);
        PlayerInteractEvent.RightClickBlock.BUS.addListener((PlayerInteractEvent.RightClickBlock event) -> onRightClickBlock(event));
        // Post, after the player has ticked
        TickEvent.PlayerTickEvent.Post.BUS.addListener(RaceEvents::onPlayerTick);
        PlayerEvent.PlayerLoggedOutEvent.BUS.addListener(RaceEvents::onPlayerLoggedOut);
    }

    private static void onServerStarting(ServerStartingEvent event) {
        RaceServer.server = event.getServer();

        // Database
        Database.setLoggers(FpvDroneMod.LOGGER::info);
        // Catching Throwable keeps the server starting even when the database cannot be opened;
        // racing is then switched off and the message is kept for requireDatabase in RaceCommand.
        try {
            Database.init(FMLPaths.GAMEDIR.get());
            RaceServer.databaseReady = true;
            // Reset to empty so a later successful start in the same process leaves no stale
            // message.
            RaceServer.databaseError = "";
        } catch (Throwable t) {
            RaceServer.databaseReady = false;
            RaceServer.databaseError = "(" + t.getMessage() + ") See latest.log.";
            FpvDroneMod.LOGGER.error("Racing is disabled: the race database could not be prepared.", t);
        }
    }

    private static void onServerStopped(ServerStoppedEvent event) {
        // Readiness is dropped before Database.shutdown, so commands and suggestions arriving
        // afterwards fail or stay empty instead of querying a closed database.
        RaceServer.databaseReady = false;
        RaceServer.server = null;
        Database.shutdown();
        // Building, racing, waypoint and debounce state live only in memory and would otherwise
        // carry over to the next server start in the same process.
        RaceBuild.clear();
        RaceNavigate.clear();
        RaceWaypoints.clear();
        lastRightClick.clear();
    }

    private static void onRegisterCommands(RegisterCommandsEvent event) {
        RaceCommand.register(event.getDispatcher());
    }

    private static boolean isTargetBlock(BlockState state) {
        return state.is(Blocks.TARGET);
    }

    // Block changes
    // -------------
    // Every server-side block change is reported, so that gates touched by it can be checked.

    private static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Client-side events are ignored, and the level must be a full Level because dimensionOf
        // takes one.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getLevel() instanceof Level level)) return;

        Entity placer = event.getEntity();
        // Placers that are not players give null, which changedBlock turns into a reason without a
        // name.
        String placerName = placer instanceof Player player ? player.getName().getString() : null;
        changedBlock(level, event.getPos(), placerName);

        // Placing a target block starts a new track
        if (placer instanceof ServerPlayer player && isTargetBlock(event.getPlacedBlock())) {
            // The placement has already been reported as a gate change; now the target block
            // starts a track at its position for that player.
            RaceBuild.startTrack(RaceServer.getId(player.getUUID()), RaceServer.dimensionOf(level), event.getPos(), player);
        }
    }

    // Placements that set several blocks at once
    private static void onBlockPlaceMulti(BlockEvent.EntityMultiPlaceEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getLevel() instanceof Level level)) return;

        String placerName = event.getEntity() instanceof Player player ? player.getName().getString() : null;
        // Only the event's own position is checked as a gate change.
        changedBlock(level, event.getPos(), placerName);
    }

    private static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getLevel() instanceof Level level)) return;

        // Breaks without a player behind them return here, before the gate check.
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;

        // Breaking a target block is passed on to the track builder
        if (isTargetBlock(event.getState())) {
            // Runs before the gate check below.
            RaceBuild.removeTrack(RaceServer.getId(player.getUUID()), RaceServer.dimensionOf(level), event.getPos(), player);
        }
        changedBlock(level, event.getPos(), player.getPlainTextName());
    }

    private static void onExplosion(ExplosionEvent.Detonate event) {
        Level level = event.getLevel();
        if (level.isClientSide()) return;
        // Nothing to check when the explosion affected no blocks.
        if (event.getAffectedBlocks().isEmpty()) return;

        String dimension = RaceServer.dimensionOf(level);
        for (BlockPos pos : event.getAffectedBlocks()) {
            // Each affected position is checked separately, with the same reason for all.
            RaceNavigate.changedGateBlock(dimension, pos, "A gate was changed by an explosion");
        }
    }

    private static void changedBlock(Level level, BlockPos pos, String who) {
        // With who null the reason is "A gate was changed"; with a name it becomes "A gate was
        // changed by " followed by that name.
        String reason = who == null ? "A gate was changed" : "A gate was changed by " + who;
        RaceNavigate.changedGateBlock(RaceServer.dimensionOf(level), pos, reason);
    }

    // Right-clicks
    // ------------

    private static boolean onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Returns true only when a stick click is taken by track building; navigation clicks and
        // ignored clicks return false. Off-hand events are dropped so a click is not handled once
        // per hand.
        if (event.getLevel().isClientSide()) return false;
        if (event.getHand() != InteractionHand.MAIN_HAND) return false;

        if (!(event.getEntity() instanceof ServerPlayer player)) return false;

        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        String uuid = RaceServer.getId(player.getUUID());
        String dimension = RaceServer.dimensionOf(level);

        // All four flags are read before either branch, from the main hand and the block now at
        // the clicked position.
        boolean isStick = player.getMainHandItem().is(Items.STICK);
        boolean isBuilding = RaceBuild.checkBuildingMode(uuid);
        boolean isTarget = isTargetBlock(level.getBlockState(pos));
        boolean isEmptyHand = player.getMainHandItem().isEmpty();

        // Right-clicking a block holding a stick while in building mode
        if (isStick && isBuilding) {
            // A click inside the debounce window still returns true, swallowing it without adding
            // another block.
            if (!debounce(uuid, dimension, pos)) return true;
            RaceBuild.addBlock(uuid, dimension, pos, event.getFace(), RaceServer.solidChecker(level), player);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return true;
        }
        // Right-clicking on a target block with an empty hand while not building
        if (isTarget && isEmptyHand && !isBuilding) {
            // Debounced the same way, but false is returned either way, so the normal block
            // interaction goes on.
            if (!debounce(uuid, dimension, pos)) return false;
            RaceNavigate.handleRightClickTrack(uuid, dimension, pos, RaceServer.solidChecker(level), player);
        }
        return false;
    }

    private static boolean debounce(String uuid, String dimension, BlockPos pos) {
        long now = System.currentTimeMillis();
        // Cleans up the map to prevent a memory leak
        if (lastRightClick.size() > 256) {
            // Once more than 256 keys are stored, entries older than 5 seconds are dropped, so the
            // map's size follows recent activity.
            lastRightClick.values().removeIf(t -> now - t > 5000);
        }
        // The position is packed into a long, so the key stays one flat string.
        String key = uuid + "|" + dimension + "|" + pos.asLong();
        Long last = lastRightClick.get(key);
        // The time is stored even when the click is rejected, so clicks every 150 ms stay
        // rejected: 0 is accepted, 150 is rejected (150 < 200), and 300 is rejected (300 - 150 <
        // 200).
        lastRightClick.put(key, now);
        return last == null || now - last >= DEBOUNCE_MILLIS;
    }

    // Movement
    // --------

    private static void onPlayerTick(TickEvent.PlayerTickEvent.Post event) {
        // Only server-side players are tracked.
        if (!(event.player() instanceof ServerPlayer player)) return;

        // Fast check, to prevent overhead
        String playerId = RaceServer.getId(player.getUUID());
        if (!RaceNavigate.checkRacingMode(playerId)) {
            return;
        }

        // Runs every tick while racing, with the player's dimension and coordinates after this
        // tick's movement.
        RaceNavigate.onPlayerMoved(playerId, RaceServer.dimensionOf(player.level()),
                new double[]{player.getX(), player.getY(), player.getZ()}, player);
    }

    // Logout
    // ------

    private static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        UUID uuid = player.getUUID();
        String id = RaceServer.getId(uuid);

        // Both sessions are ended by id string, with null passed where a player object is
        // otherwise taken.
        RaceBuild.exitBuildingMode(id, null);
        RaceNavigate.exitRacingMode(id, null, null);

        // Waypoints are forgotten by the raw UUID rather than the id string.
        RaceWaypoints.forget(uuid);
    }
}
