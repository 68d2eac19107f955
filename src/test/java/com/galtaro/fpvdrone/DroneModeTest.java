/*
 * Plays drone mode on a client with an integrated server. It covers loading, entering and leaving
 * with the toggle key, the forced exit on death, the flight HUD, the server keeping drones flying
 * and telling other players, and the reset on leaving the world. All tests share one running game,
 * so the @BeforeEach step puts the player back on foot at spawn before each test. Other players
 * joined in a test are made to leave before it ends.
 */
package com.galtaro.fpvdrone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaro.fpvdrone.race.RaceClientState;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Play;

/** Loading, drone mode, its HUD and the server's upkeep of drones, played in the game stand-in. */
class DroneModeTest {
    @TempDir
    static Path gameDir;

    static LocalPlayer player() {
        return Play.game.client.player;
    }

    @BeforeAll
    static void start() {
        Play.start(gameDir, false);
    }

    @BeforeEach
    void onFootAtSpawn() {
        // A test may end still flying, so the next one begins by toggling back to foot.
        if (DroneState.active) {
            Play.run("press I");
        }
        Play.run("tp 0.5 64 0.5");
    }

    @Test
    void modLoadsWithItsClientParts() {
        assertTrue(Play.log().contains("FPV Drone mod loaded"));
        assertTrue(Play.game.client.options.keyMappings.contains(DroneClientEvents.TOGGLE_DRONE));
        // The bare command's output lists its subcommands, setName among them.
        assertFalse(Play.find(Play.run("/race"), "/race setName <name>").isEmpty());
    }

    @Test
    void toggleKeyShrinksTheBoxGrantsFlightAndRestoresAll() {
        // The mouse move sets a look before entering. Pitch reads 0 while flying, and on exit the
        // earlier look, yaw 30 and pitch 9, comes back.
        Play.run("mouse 200 60", "press I");
        ServerPlayer server = Play.game.localPlayer();
        assertEquals(0.3f, player().getBbWidth());
        assertEquals(0.3f, player().getBbHeight());
        // PlayerDimensionsMixin, woven into the game's LivingEntity, gives every drone the small box.
        assertEquals(0.3f, server.getDimensions(Pose.STANDING).height());
        assertTrue(server.getAbilities().flying && server.getAbilities().mayfly);
        assertTrue(player().getAbilities().flying);
        assertEquals(0f, player().getXRot());

        Play.run("press I");
        assertEquals(1.8f, player().getBbHeight());
        assertEquals(1.8f, server.getBbHeight());
        // Leaving drone mode takes back both flying and the permission to fly on the server.
        assertFalse(server.getAbilities().flying || server.getAbilities().mayfly);
        assertFalse(player().getAbilities().mayfly);
        assertEquals(30f, player().getYRot(), 1e-3);
        assertEquals(9f, player().getXRot(), 1e-3);
    }

    @Test
    void dyingForcesAnExit() {
        // Two ticks let the death reach both the client's drone state and the registry.
        Play.run("press I", "kill", "tick 2");
        assertFalse(DroneState.active);
        assertFalse(DroneRegistry.isDrone(player().getUUID()));
        assertEquals(1.8f, player().getBbHeight());
        // A toggle while dead does not enter drone mode.
        Play.run("press I");
        assertFalse(DroneState.active);
        // Respawn, so later tests have a live player.
        Play.run("respawn");
    }

    @Test
    void hudShowsTheGimbalsAndHidesVanillaLayersWhileFlying() {
        BufferedImage normal = Play.game.client.gui.lastFrame();
        int cx = normal.getWidth() / 2;
        int cy = normal.getHeight() / 2;
        // Before flying, the crosshair is drawn white in the centre and the gimbal point shows
        // only the world colour.
        assertEquals(0xFFFFFFFF, normal.getRGB(cx, cy), "crosshair");
        assertEquals(Gui.WORLD_COLOR, normal.getRGB(22, normal.getHeight() - 42), "no gimbal");

        Play.run("press I");
        BufferedImage flying = Play.game.client.gui.lastFrame();
        // A point on each gimbal's horizontal line, left of its centre.
        assertNotEquals(Gui.WORLD_COLOR, flying.getRGB(22, flying.getHeight() - 42), "left gimbal");
        assertNotEquals(Gui.WORLD_COLOR, flying.getRGB(flying.getWidth() - 62, flying.getHeight() - 42), "right gimbal");
        assertEquals(Gui.WORLD_COLOR, flying.getRGB(cx, cy), "crosshair hidden");
        // A point near the bottom edge, right of centre, lies on the hotbar.
        assertEquals(Gui.WORLD_COLOR, flying.getRGB(cx + 60, flying.getHeight() - 5), "hotbar hidden");
        Play.run("press I");
    }

    @Test
    void serverKeepsDronesFlyingAndTellsEveryone() {
        Play.run("tp 0.5 70 0.5", "press I");
        ServerPlayer local = Play.game.localPlayer();
        // Flight is switched off on the server player only, to see the server turn it back on in
        // the next tick while the drone is in the air.
        local.getAbilities().flying = false;
        Play.run("tick");
        assertTrue(local.getAbilities().flying, "flight re-granted in the air");

        ServerPlayer bob = Play.game.join("Bob", false);
        // A joining player is sent the state of drones already flying.
        assertTrue(bob.connection.received.contains(new DroneStatePacket(local.getUUID(), true)));

        ServerPlayer carol = Play.game.join("Carol", false);
        // Bob's toggle arrives as a packet from his client and takes effect on the next tick.
        DroneNetwork.CHANNEL.sendFromClient(bob, new DroneTogglePacket(true));
        Play.run("tick");
        UUID bobId = bob.getUUID();
        assertTrue(DroneRegistry.isDrone(bobId));
        Play.run("as Bob respawn");
        // Respawning ends drone mode, and other players are told.
        assertFalse(DroneRegistry.isDrone(bobId));
        assertTrue(carol.connection.received.contains(new DroneStatePacket(bobId, false)));

        DroneNetwork.CHANNEL.sendFromClient(bob, new DroneTogglePacket(true));
        Play.run("tick");
        // Clearing Carol's packets first means the state packet found next came from Bob leaving,
        // not from the earlier respawn.
        carol.connection.received.clear();
        Play.run("leave Bob");
        assertFalse(DroneRegistry.isDrone(bobId));
        assertTrue(carol.connection.received.contains(new DroneStatePacket(bobId, false)));
        Play.run("leave Carol");
    }

    @Test
    void leavingTheWorldClearsDroneAndRaceState() {
        Play.run("place target 5 64 5", "tick 3", "press I");
        // Both drone mode and race build mode are on before the rejoin, so the test sees each of
        // them cleared.
        assertTrue(DroneState.active && RaceClientState.buildMode);
        Play.run("rejoin");
        assertFalse(DroneState.active);
        // The rejoin also empties the drone registry and restores the full-size box.
        assertTrue(DroneRegistry.snapshot().isEmpty());
        assertFalse(RaceClientState.buildMode);
        assertEquals(1.8f, player().getBbHeight());
    }
}
