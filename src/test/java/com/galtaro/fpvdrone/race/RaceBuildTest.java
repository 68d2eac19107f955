/*
 * Builds race tracks through Play's console lines and checks three things: the printed messages,
 * the static RaceClientState fields, and pixels of the last drawn frame. All tests share one game
 * started in @BeforeAll, so placed blocks and saved tracks persist between them. For that reason
 * each test works at its own x range (0, 100 to 124, 200 to 210). RaceServer.databaseReady is a
 * static flag that is switched off around single runs and switched back on before any assertion,
 * so a failing assert never leaves it off.
 */
package com.galtaro.fpvdrone.race;

import static com.galtaro.fpvdrone.race.RaceLines.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.Gui;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Play;

/** Building tracks as a player does: a target block, stick clicks on gate corners, a name. */
class RaceBuildTest {

    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() {
        Play.start(gameDir, false);
    }

    @Test
    void buildsAndSavesATrack() {
        // Gate 1's corners (0,64,10) and (4,68,10) span blocks 0..4, 64..68, so the expected gizmo
        // box reaches the blocks' far faces at 5, 69, 11. Gate 2's corners are clicked in the
        // opposite order, yet its box is still printed from minimum to maximum.
        List<String> out = run("place target 2 64 5", "tick 3", frame(0, 10), frame(0, 20), "hand stick",
                "use 0 64 10 north", "use 4 68 10 north", "use 4 64 20 south", "use 0 68 20 south",
                "/race setName Loop", "tick 3", "status");
        // assertPrinted only checks that each text appears somewhere in the output, not the order
        // the texts appear in.
        assertPrinted(out, "Building a track. Name it with /race setName", "Gate 1 added", "Gate 2 added",
                "The track is named 'Loop'.",
                "gizmo box[0.0, 64.0, 10.0 -> 5.0, 69.0, 11.0]", "gizmo box[0.0, 64.0, 20.0 -> 5.0, 69.0, 21.0]");
        // What the build panel counts, and the panel drawn at the top right.
        assertTrue(RaceClientState.buildMode);
        assertEquals(2, RaceClientState.buildGates.size());
        // Pixel (415, 30) lies under the build panel, so while building it differs from the plain
        // world colour.
        assertNotEquals(Gui.WORLD_COLOR, Play.game.client.gui.lastFrame().getRGB(415, 30));

        // Clicking the target again with the stick saves the draft; /race list prints the saved
        // names.
        out = run("use 2 64 5 up", "tick 3", "/race list", "tick 3");
        assertPrinted(out, "Track 'Loop' saved with 2 gates.");
        assertFalse(RaceClientState.buildMode);
        // After the save the panel is no longer drawn, so the same pixel shows the world colour
        // again.
        assertEquals(Gui.WORLD_COLOR, Play.game.client.gui.lastFrame().getRGB(415, 30));
        assertTrue(Play.find(out, "Race tracks (").get(0).contains("Loop"));
    }

    @Test
    void refusesWhatCannotBeBuilt() {
        // With the database off, placing a target never enters build mode. The flag is restored
        // before the asserts run.
        RaceServer.databaseReady = false;
        List<String> out = run("place target 102 64 5", "tick 3");
        RaceServer.databaseReady = true;
        assertPrinted(out, "Racing is unavailable because the race database could not be opened.");
        assertFalse(RaceBuild.checkBuildingMode(id()));

        // This sequence runs several refusals in a row. First the target is clicked with no name
        // and no gate. Then " " is cleaned to an empty name. Next, corners that differ in x, y and
        // z are not in one plane. Then a rectangle on the floor at y=63 is solid and has no
        // opening. Finally a click in the nether is made while the draft belongs to the overworld.
        // The "tick 5" keeps the two target clicks apart.
        out = run("place target 102 64 5", "tick 3", "hand stick", "use 102 64 5 up",
                "/race setName \" \"", "/race setName Taken", "tick 5", "use 102 64 5 up",
                // Corners in two planes; then a rectangle of the solid floor, without opening.
                "use 100 64 10 north", "use 104 68 11 north", "use 100 63 30 up", "use 104 63 34 up",
                "tp 100 64 0 the_nether", "use 100 63 0 up", "tp 100.5 64 0.5 overworld");
        assertPrinted(out, "The track cannot be saved yet: it needs a name (/race setName <name>) and at least one gate.",
                "That name is empty once cleaned", "The track is named 'Taken'.",
                "The track cannot be saved yet: it needs at least one gate.",
                "Gate 1 was not added: its two corners must lie in one plane",
                "Gate 1 was not added: the frame between the corners has no enclosed opening",
                "This track is being built in minecraft:overworld");
        // None of those corner pairs became a gate.
        assertEquals(0, RaceClientState.buildGates.size());

        // A failed save keeps the draft.
        run(frame(100, 10), "use 100 64 10 north", "use 104 68 10 north", "tick 5");
        // A valid one-gate draft now exists at z=10, and the save is attempted while the database
        // is off.
        RaceServer.databaseReady = false;
        out = run("use 102 64 5 up", "tick 3");
        RaceServer.databaseReady = true;
        assertPrinted(out, "Racing is unavailable");
        assertTrue(RaceClientState.buildMode);

        // "Taken" is saved, and placing its target again is refused. The draft at 110 asks for
        // "taken", which clashes with "Taken" even though the letter case differs. Breaking 110
        // drops that draft.
        out = run("tick 5", "use 102 64 5 up", "tick 3", "place target 102 64 5", "tick 3",
                "place target 110 64 5", "tick 3", "/race setName taken", "tick 3", "break 110 64 5", "tick");
        assertPrinted(out, "Track 'Taken' saved with 1 gate.", "Track 'Taken' already starts at this block.",
                "A track named 'Taken' already exists; choose another name");

        // Two drafts named alike: the second save is refused and its draft stays.
        Play.game.join("Bob", false);
        // Player drafts "Dup" at x=110 while Bob drafts "dup" at x=120. Bob saves first, so
        // Player's later save hits the name clash.
        out = run("place target 110 64 5", "tick 3", frame(110, 10), "use 110 64 10 north", "use 114 68 10 north",
                "/race setName Dup", "as Bob place target 122 64 5", "tick 3", frame(120, 10), "as Bob hand stick",
                "as Bob use 120 64 10 north", "as Bob use 124 68 10 north", "as Bob /race setName dup", "tick 3",
                "as Bob use 122 64 5 up", "tick 3", "use 110 64 5 up", "tick 3", "/race list", "tick 3");
        assertPrinted(out, "The track is named 'Dup'.", "[to Bob] The track is named 'dup'.", "Track 'dup' saved",
                "A track named 'dup' already exists; choose another name");
        // The refused save leaves Player in build mode with the draft kept.
        assertTrue(RaceClientState.buildMode);
        String list = Play.find(out, "Race tracks (").get(0);
        // The contains checks are case-sensitive, so only Bob's "dup" is listed.
        assertTrue(list.contains("dup") && !list.contains("Dup"), list);
        // Breaking the target drops Player's leftover draft, so the shared game is not left in
        // build mode.
        run("break 110 64 5", "tick");
    }

    @Test
    void breakingATargetDeletesItsTrackOrDropsItsDraft() {
        // track() ends with an empty hand, and clicking a target with an empty hand starts a race.
        run(track("Gone", 200, 10), "use 202 64 5 up", "tick 3");
        assertTrue(RaceClientState.racing);

        List<String> out = run("break 202 64 5", "tick 3", "/race list", "tick 3");
        assertPrinted(out, "Track 'Gone' was deleted.", "The track was deleted by Player");
        assertFalse(RaceClientState.racing);
        // No track listing line may still name Gone.
        assertTrue(Play.find(out, "Gone").stream().noneMatch(l -> l.contains("Race tracks")));

        // A fresh unnamed draft is dropped as soon as its target is broken.
        out = run("place target 210 64 5", "tick 3", "break 210 64 5", "tick");
        assertPrinted(out, "Track building stopped; the unsaved track was dropped.");
        assertFalse(RaceClientState.buildMode);
        assertFalse(RaceBuild.checkBuildingMode(id()));
    }

    /**
     * The local player's race id, derived from its UUID.
     */
    private static String id() {
        return RaceServer.getId(Play.game.localPlayer().getUUID());
    }
}
