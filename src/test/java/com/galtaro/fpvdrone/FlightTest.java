/*
 * Flies the drone on the keyboard, with the virtual joystick turned off and a camera angle of 0
 * written to the build file before start. Each test begins hovering in drone mode at height 80.
 * The tests check that an untouched hover holds its height, that S sinks and W climbs, and that
 * flying into a stone wall stops the drone at the wall and reverses its velocity.
 */
package com.galtaro.fpvdrone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Play;

/** Flying with the keyboard (no controller, camera angle 0), played in the game stand-in. */
class FlightTest {
    @TempDir
    static Path gameDir;

    static LocalPlayer player() {
        return Play.game.client.player;
    }

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/fpvdrone-build.properties"), "camera_angle=0\n");
        // Set before start, so no virtual joystick takes over from the keyboard.
        System.setProperty("fpvdrone.virtual", "false");
        Play.start(gameDir, false);
    }

    @BeforeEach
    void hoverInTheAir() {
        if (DroneState.active) {
            Play.run("press I");
        }
        Play.run("tp 0.5 80 0.5", "press I");
    }

    /** Height gained by holding W for a second from the hover. */
    private static double climb() {
        double y = player().getY();
        // Twenty ticks is one second of game time.
        Play.run("key W 20");
        return player().getY() - y;
    }

    @Test
    void hoverHoldsHeightWhileThrottleClimbsOrSinks() {
        double y = player().getY();
        Play.run("tick 100");
        // 100 ticks is five seconds; the height may drift by at most half a block.
        assertEquals(y, player().getY(), 0.5, "five seconds untouched");
        Play.run("key S 20");
        assertTrue(player().getY() < y - 1, "S sinks");
        // Leaves and re-enters drone mode at height 80, so the climb starts from the same hover as
        // the test did.
        Play.run("press I", "tp 0.5 80 0.5", "press I");
        assertTrue(climb() > 2, "W climbs");
    }

    @Test
    void aWallClipsTheMoveAndBouncesTheDroneBack() {
        for (int x = -2; x <= 2; x++) {
            for (int y = 78; y <= 82; y++) {
                // A 5 by 5 stone wall in the plane z = 3, across the drone's path from z 0.5.
                Play.run("place stone " + x + " " + y + " 3");
            }
        }
        Play.run("tp 0.5 80 0.5");
        // The drone is already flying from the @BeforeEach step; its velocity is set directly to 8
        // along z, towards the wall.
        DroneState.velocity.set(0f, 0f, 8f);
        Play.run("tick 10");
        // The drone's box is 0.3 wide, so its centre must stop at least half that, 0.15, short of
        // the wall face at z = 3.
        assertTrue(player().getZ() <= 3 - 0.15 + 1e-6, "stopped at the wall");
        assertTrue(DroneState.velocity.z < 0, "bounced back: " + DroneState.velocity.z);
        for (int x = -2; x <= 2; x++) {
            for (int y = 78; y <= 82; y++) {
                // The wall is broken again so that later tests fly in open air.
                Play.run("break " + x + " " + y + " 3");
            }
        }
    }
}
