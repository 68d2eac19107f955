package com.galtaro.fpvdrone.race;

import static com.galtaro.fpvdrone.race.RaceLines.*;
import static org.junit.jupiter.api.Assertions.*;

import com.galtaro.fpvdrone.DroneNetwork;
import com.galtaro.fpvdrone.DroneTogglePacket;
import com.galtaro.fpvdrone.race.db.RaceRepository;
import com.galtaro.fpvdrone.race.net.LeaderboardEntry;
import com.galtaro.fpvdrone.race.net.LeaderboardPacket;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Play;

/**
 * Racing as players do: right-click a track's target with an empty hand, then fly its gates in
 * drone mode (moved by teleport steps, one per tick). Loop has gates at z=10 and z=20 (x 0..4),
 * Solo one gate at z=40 (x 50..54).
 */
class RaceNavigateTest {

    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() {
        Play.start(gameDir, false);
        // Loop gates are at z=10 and z=20, and Solo's gate is at z=40; every test races these two
        // tracks.
        run(track("Loop", 0, 10, 20), track("Solo", 50, 40));
    }

    /** No race, no drone, and no recent click on a target (clicks within 200 ms are dropped). */
    @BeforeEach
    void onFoot() throws Exception {
        // At 50 ms a tick, 5 ticks are 250 ms, past the 200 ms in which target clicks are dropped.
        run("/race spawn", "tick 5");
        drone(false);
    }

    @Test
    void lapIsTimedStoredShownAndRanked() throws Exception {
        List<String> out = run("use 2 64 5 up", "tick 3", "status");
        // Gate 1's hole centre (2.5, 66.5, 10.5) is shown as [3, 67, 11].
        assertPrinted(out, "Racing track 'Loop': fly through gate 1 to start the lap.", "at [3, 67, 11]");
        assertTrue(RaceClientState.racing);
        assertEquals(2, RaceClientState.gates.size());
        // The lap clock stays at 0 until gate 1 is crossed.
        assertEquals(0L, RaceClientState.lapStartMillis);

        drone(true);
        // 8 to 12 crosses gate 1's plane at z=10.5, which starts the lap and makes gate 2 next.
        out = run(fly(2.5, 8, 12), "tick 2", "status");
        assertNotEquals(0L, RaceClientState.lapStartMillis);
        assertEquals(1, RaceClientState.nextGate);
        assertPrinted(out, "at [3, 67, 21]");

        long before = System.currentTimeMillis();
        // 12 to 22 crosses gate 2; 22 to 12 to 8 comes back through gate 1, in the other
        // direction, which ends the lap.
        out = run(fly(2.5, 22, 12, 8), "tick 3", "/race list", "tick 3");
        long flown = System.currentTimeMillis() - before;
        assertPrinted(out, "Lap time 0:0", "Race tracks (2): Loop, Solo");
        int lap = RaceClientState.lastLapMillis;
        // The lap is timed within the run, so it must be positive and shorter than the wall-clock
        // time around it.
        assertTrue(lap > 0 && lap < flown, lap + " ms in " + flown);
        // Finishing at gate 1 also starts the next lap, so gate 2 is next again.
        assertEquals(1, RaceClientState.nextGate);
        LeaderboardEntry best = RaceClientState.leaderboard.get(0);
        assertEquals(List.of(Play.game.localPlayer().getUUID(), "Player", lap), List.of(best.userId(), best.name(), best.millis()));
        String trackId = RaceRepository.getTrack("minecraft:overworld", new BlockPos(2, 64, 5)).get().raceTrackId;
        // Stored times carry RaceServer.VERSION.
        assertEquals(RaceServer.VERSION, RaceRepository.getBestTimes(trackId, 5).get().get(0).version);

        // A second racer's lap ranks both, for both.
        run("join Bob", "as Bob use 2 64 5 up", "tick 3");
        ServerPlayer bob = Play.game.server.getPlayerList().getPlayerByName("Bob");
        // Bob has no keys in this test; his drone is switched on by sending the toggle packet as
        // if from his client.
        DroneNetwork.CHANNEL.sendFromClient(bob, new DroneTogglePacket(true));
        out = run("tick", "as Bob tp 2.5 66.5 8", "as Bob tp 2.5 66.5 12", "as Bob tp 2.5 66.5 22",
                "as Bob tp 2.5 66.5 8", "tick 3");
        assertPrinted(out, "[to Bob] Lap time");
        assertEquals(2, RaceClientState.leaderboard.size());
        LeaderboardPacket bobs = (LeaderboardPacket) bob.connection.received.stream()
                .filter(p -> p instanceof LeaderboardPacket).reduce((a, b) -> b).orElseThrow();
        // Bob's last leaderboard packet matches the local player's list, so both racers see both
        // laps.
        assertEquals(RaceClientState.leaderboard, bobs.entries());
        run("leave Bob");
    }

    @Test
    void lapTimePlacesEachCrossingWithinItsTick() {
        // Solo's target is at (52, 64, 5) and its gate plane is at z=40.5.
        run("use 52 64 5 up", "tick 3");
        drone(true);
        // Two ticks per pass (one per line); the gate's plane z=40.5 is crossed 0.9, then 0.1, then
        // 0.9 along the crossing tick's move: laps of 2 - 0.8 and 2 + 0.8 ticks (60 and 140 ms),
        // where whole ticks would give two equal laps.
        List<String> out = run(fly(52.5, 38.25, 40.75), fly(52.5, 40.75, 38.25), fly(52.5, 38.25, 40.75));
        List<String> laps = Play.find(out, "Lap time");
        assertEquals(2, laps.size(), "each pass after the first completes a lap");
        // Laps of 60 and 140 ms differ by 80 ms, i.e. 8 hundredths; 4..12 allows for rounding in
        // the shown times.
        int difference = centis(laps.get(1)) - centis(laps.get(0));
        assertTrue(difference >= 4 && difference <= 12, laps.toString());
    }

    @Test
    void whatRefusesEndsOrDoesNotCountARace() {
        // (0, 66, 20) is the middle of gate 2's left column; with it gone the hole is no longer
        // enclosed. The stone is put back after the refused click.
        List<String> out = run("break 0 66 20", "use 2 64 5 up", "tick 3", "place stone 0 66 20");
        assertPrinted(out, "Gate 2 of track 'Loop' has lost its opening; rebuild its frame to race.");
        RaceServer.databaseReady = false;
        // With the database off, both placing a target and clicking one are refused.
        out = run("place target 30 64 5", "use 2 64 5 up");
        RaceServer.databaseReady = true;
        assertEquals(2, Play.find(out, "Racing is unavailable").size());
        // The target at 30 was placed while racing was unavailable, so no track starts there.
        out = run("use 30 64 5 up", "tick 3");
        assertPrinted(out, "No race track starts here.");
        assertFalse(RaceClientState.racing);

        // On foot a crossing does not count; a change outside the gates' boxes changes nothing.
        run("tick 5", "use 2 64 5 up", "tick 3", fly(2.5, 8, 12), "place stone 5 66 10", "break 5 66 10", "tick 2");
        assertTrue(RaceClientState.racing);
        assertEquals(0L, RaceClientState.lapStartMillis);
        assertEquals(0, RaceClientState.nextGate);
        // (4, 66, 10) is part of gate 1's frame, so breaking it ends the race.
        out = run("break 4 66 10", "tick 2", "place stone 4 66 10");
        assertPrinted(out, "A gate was changed by Player");
        assertFalse(RaceClientState.racing);

        out = run("tick 5", "use 2 64 5 up", "tick 3", "/race tp Loop", "tick 3");
        assertPrinted(out, "Teleported to track 'Loop'.");
        assertFalse(RaceClientState.racing);
        // The second click on the same target leaves the race; "tick 5" keeps it from being
        // dropped.
        out = run("tick 5", "use 2 64 5 up", "tick 5", "use 2 64 5 up", "tick 3", "status");
        assertPrinted(out, "You left the race on track 'Loop'.");
        assertFalse(RaceClientState.racing);
        assertTrue(Play.find(out, "waypoint").isEmpty());
    }

    private static void drone(boolean on) {
        // "press I" toggles, so it is pressed only when the state differs.
        if (RaceServer.isFlying(Play.game.localPlayer().getUUID()) != on) {
            run("press I", "tick 2");
        }
    }

    /** The lap time of a "Lap time M:SS.CC" line, in hundredths of a second. */
    private static int centis(String line) {
        // "Lap time 0:01.23" gives (0*60 + 1)*100 + 23 = 123.
        String time = line.substring(line.lastIndexOf(' ') + 1);
        String[] parts = time.split("[:.]");
        return (Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])) * 100 + Integer.parseInt(parts[2]);
    }
}
