/*
 * Checks the /race commands, which covers their suggestions, a refused delete, and teleports. It
 * also checks that a race ends when the racer logs out, when the track is deleted, or when an
 * explosion changes a gate. @BeforeAll builds Loop in the overworld and Hot at the same
 * coordinates in the nether, then returns the player to spawn. Both tests join Bob themselves and
 * make him leave at the end, so each test starts without him.
 */
package com.galtaro.fpvdrone.race;

import static com.galtaro.fpvdrone.race.RaceLines.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Play;

/** The /race commands, and racers sent out when their track goes or its gates change. */
class RaceCommandTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() {
        Play.start(gameDir, false);
        // Hot's target is also at (2,64,5), but in the nether; "/race spawn" then brings Player
        // back to the overworld.
        run(track("Loop", 0, 10), "tp 0.5 64 0.5 the_nether", track("Hot", 0, 10), "/race spawn");
    }

    /**
     * Asks the server's race state by player id, so Bob's race can be checked, not just the local
     * client's.
     */
    private static boolean racing(ServerPlayer player) {
        return RaceNavigate.checkRacingMode(RaceServer.getId(player.getUUID()));
    }

    @Test
    void commandsParseSuggestAndTeleport() {
        ServerPlayer bob = Play.game.join("Bob", false);
        // Bob's suggestions lack delete, and his delete of Loop is refused, so both tracks are
        // still listed afterwards.
        List<String> out = run("complete /race tp ", "complete /race ", "as Bob complete /race ",
                "as Bob /race delete Loop", "tick 3", "/race list", "tick 3");
        assertEquals(List.of("[suggestions] Hot, Loop", "[suggestions] setName, list, tp, spawn, delete",
                "[suggestions] setName, list, tp, spawn"), Play.find(out, "[suggestions]"));
        assertPrinted(out, "[to Bob] Incorrect argument for command", "Race tracks (2): Hot, Loop");
        assertPrinted(run("as Bob /race setName X"), "[to Bob] You are not in track building mode.");

        // Hot's target is at (2,64,5), and the teleport lands one block above it at the block
        // centre: (2.5, 65.0, 5.5).
        out = run("/race tp Hot", "tick 3", "status");
        assertPrinted(out, "Teleported to track 'Hot'.", "position (2.500, 65.000, 5.500)", "dimension minecraft:the_nether");
        out = run("/race spawn", "status");
        assertPrinted(out, "Teleported to spawn.", "position (0.500, 64.000, 0.500)", "dimension minecraft:overworld");
        // Bob must leave here because the next test joins him again.
        run("leave Bob");
    }

    @Test
    void racersAreSentOutWhenTheyLeaveOrTheirTrackChangesOrGoes() {
        ServerPlayer bob = Play.game.join("Bob", false);
        // Carol only watches; she receives the deletion as a broadcast quoted from Player.
        Play.game.join("Carol", true);
        run("as Bob use 2 64 5 up", "tick 3");
        assertTrue(racing(bob));
        run("leave Bob");
        // The old ServerPlayer's UUID is still usable, because racing() looks the player up by id.
        assertFalse(racing(bob), "logging out ends the race");

        bob = Play.game.join("Bob", false);
        run(track("Gone", 50, 10), "as Bob use 52 64 5 up", "tick 3");
        assertTrue(racing(bob));
        List<String> out = run("/race delete Gone", "tick 3");
        assertPrinted(out, "[to Bob] The track was deleted by Player", "[to Carol] [Player: Track 'Gone' was deleted.]");
        assertFalse(racing(bob));

        // Bob moves to the nether and starts Hot from its target.
        run("as Bob tp 0.5 64 0.5 the_nether", "as Bob use 2 64 5 up", "tick 3");
        assertTrue(racing(bob));
        // The explosion is centred on the top row of Hot's gate frame at z=10, which spans rows 64
        // to 68.
        out = run("as Bob explode 2 68 10 1");
        assertPrinted(out, "[to Bob] A gate was changed by an explosion");
        assertFalse(racing(bob));
        run("leave Bob", "leave Carol");
    }
}
