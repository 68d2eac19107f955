package com.galtaro.fpvdrone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.joml.Quaternionf;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Play;

/**
 * A second pilot's camera orientation, sent as from its client, reaches the local client through
 * the server and turns its avatar's head; the debug trace logs it. Played in the game stand-in.
 */
class HeadSyncTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() {
        // Set before the game starts, so the debug trace is on from loading.
        System.setProperty("fpvdrone.debug", "true");
        Play.start(gameDir, false);
    }

    /** Bob's client sends its camera, yawed 90 degrees (looking west) and pitched down, once a tick. */
    private static List<String> fly(ServerPlayer bob, int ticks, double pitchDown) {
        // Yaws 90 degrees first, then pitches down about the turned X axis.
        Quaternionf q = new Quaternionf().rotationY((float) Math.PI / 2).rotateX((float) -Math.toRadians(pitchDown));
        // Records where the output stands, so only lines from this flight are returned.
        int from = standin.Output.lines().size();
        for (int i = 0; i < ticks; i++) {
            DroneNetwork.CHANNEL.sendFromClient(bob, new DroneOrientationPacket(q.x, q.y, q.z, q.w));
            Play.run("tick");
        }
        List<String> all = standin.Output.lines();
        return all.subList(from, all.size());
    }

    @Test
    void aPilotsHeadTurnsOnOtherClients() {
        ServerPlayer bob = Play.game.join("Bob", false);
        Play.run("as Bob tp 3.5 64 0.5");
        fly(bob, 2, 0);
        // Before Bob's toggle, the server drops his orientation because he is not a drone there.
        assertTrue(Play.log().contains("server: orientation from Bob ignored, not a drone on the server"));

        DroneNetwork.CHANNEL.sendFromClient(bob, new DroneTogglePacket(true));
        // Switches on the head sync debug readout through the controls screens; the three closes
        // back out to the game.
        Play.run("screen controls", "click FPV", "click Other", "click head sync", "close", "close", "close");
        // 40 ticks, about two seconds.
        List<String> readout = fly(bob, 40, 0);
        Entity copy = Play.game.client.level.getEntity(bob.getId());
        assertEquals(0.3f, copy.getBbHeight(), "the pilot's box on this client");
        assertTrue(DroneOrientations.has(bob.getUUID()));
        // The last head sync line reflects the state after all 40 packets.
        String last = readout.stream().filter(l -> l.contains("Head sync")).reduce((a, b) -> b).orElseThrow();
        assertTrue(last.contains("Head sync: mixin ok") && last.contains("| Bob orient yes"), last);
        assertTrue(last.contains(" ypr 90 "), "the head turned as the pilot's camera: " + last);
        // The pilot does not get its own orientation back.
        assertFalse(bob.connection.received.stream().anyMatch(p -> p instanceof DroneOrientationBroadcastPacket));

        // About two seconds of relaying logs the same trace line at most once a second.
        long relayed = Play.log().lines().filter(l -> l.contains("[fpvdrone-debug] server: relaying orientation from Bob")).count();
        // Two seconds at once a second give two lines, or three when the window spans a third
        // second boundary.
        assertTrue(relayed >= 2 && relayed <= 3, "relay lines: " + relayed);

        // The head is drawn in the middle of the pilot's box, its face the way the camera looks.
        assertAvatar(Play.run("status"), 64.15, -1, 0);
        fly(bob, 40, 30);
        // Pitched 30 degrees down, the face is (-cos 30°, -sin 30°, 0) = (-0.866, -0.5, 0).
        assertAvatar(Play.run("status"), 64.15, -Math.cos(Math.PI / 6), -0.5);
    }

    private static void assertAvatar(List<String> status, double headY, double faceX, double faceY) {
        String line = Play.find(status, "[status] avatar Bob").get(0);
        // Everything but digits, minus signs and dots becomes a space, leaving x, y, z and the
        // face direction in order.
        double[] v = Arrays.stream(line.replaceAll("[^-0-9.]+", " ").trim().split(" "))
                .mapToDouble(Double::parseDouble).toArray();
        double[] want = {3.5, headY, 0.5, faceX, faceY, 0};
        for (int i = 0; i < want.length; i++) {
            assertEquals(want[i], v[i], 0.02, line);
        }
    }
}
