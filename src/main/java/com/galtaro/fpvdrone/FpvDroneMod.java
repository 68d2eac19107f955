package com.galtaro.fpvdrone;

import com.mojang.logging.LogUtils;
import com.galtaro.fpvdrone.race.RaceEvents;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

@Mod(FpvDroneMod.MODID)
public final class FpvDroneMod {

    public static final String MODID = "fpvdrone";
    public static final Logger LOGGER = LogUtils.getLogger();

    /** Drone-mode collision height. */
    private static final float DRONE_BOX_HEIGHT = 0.3f;

    public FpvDroneMod(FMLJavaModLoadingContext context) {
        DroneNetwork.register();

        PlayerEvent.PlayerLoggedInEvent.BUS.addListener(FpvDroneMod::onPlayerLoggedIn);
        PlayerEvent.PlayerLoggedOutEvent.BUS.addListener(FpvDroneMod::onPlayerLoggedOut);
        PlayerEvent.PlayerRespawnEvent.BUS.addListener(FpvDroneMod::onPlayerRespawn);

        // Server: keep drone flight engaged; client: keep other players' hitboxes in sync.
        TickEvent.PlayerTickEvent.Post.BUS.addListener(FpvDroneMod::onPlayerTick);

        RaceEvents.register();

        // ClientInit runs only in the client distribution.
        if (FMLEnvironment.dist.isClient()) {
            ClientInit.init();
        }

        LOGGER.info("FPV Drone mod loaded");
    }

    private static void onPlayerTick(TickEvent.PlayerTickEvent.Post event) {
        Player player = event.player();
        // ServerPlayer is checked first. Every other client-side player, the local one included,
        // gets the hitbox check.
        if (player instanceof ServerPlayer sp) {
            DroneTogglePacket.maintainFlight(sp);
        } else if (player.level().isClientSide()) {
            syncRemoteDimensions(player);
        }
    }

    /**
     * Client side: if a player's local hitbox height disagrees with their drone state, refresh
     * their dimensions.
     */
    private static void syncRemoteDimensions(Player player) {
        boolean drone = DroneRegistry.isDrone(player.getUUID());
        // The 0.001 tolerance absorbs float error. If drone players end up with any other height,
        // this mismatch would trigger a refresh on every tick.
        boolean hasDroneBox = Math.abs(player.getBbHeight() - DRONE_BOX_HEIGHT) < 0.001f;
        if (drone != hasDroneBox) {
            player.refreshDimensions();
        }
    }

    /**
     * Replay every active drone to a joining player so their client tracks them immediately on login.
     */
    private static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer joining)) return;
        // Iterates a snapshot and sends only active=true entries. Inactive players need no
        // message.
        for (UUID id : DroneRegistry.snapshot()) {
            DroneNetwork.sendStateTo(joining, id, true);
        }
    }

    /**
     * Drops a logged-out player from drone mode and, on the server, broadcasts the change so
     * other clients stop treating them as a drone.
     */
    private static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        // Runs on both sides. Only the server broadcasts the change.
        DroneRegistry.set(id, false);
        DroneTogglePacket.forget(id);
        if (event.getEntity() instanceof ServerPlayer) {
            DroneNetwork.broadcastState(id, false);
        }
    }

    /** Same cleanup on respawn. */
    private static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        UUID id = event.getEntity().getUUID();
        DroneRegistry.set(id, false);
        // The remembered abilities are discarded here, not restored.
        DroneTogglePacket.forget(id);
        // Recomputes the hitbox so the respawned player loses the drone box.
        event.getEntity().refreshDimensions();
        if (event.getEntity() instanceof ServerPlayer) {
            DroneNetwork.broadcastState(id, false);
        }
    }
}
