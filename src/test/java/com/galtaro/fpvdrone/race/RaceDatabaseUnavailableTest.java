package com.galtaro.fpvdrone.race;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Play;

/** A race database that cannot open disables racing, and each racing action says why. */
class RaceDatabaseUnavailableTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() throws Exception {
        // A file where the database's folder should be.
        Files.writeString(gameDir.resolve("fpvdrone"), "");
        Play.start(gameDir, false);
    }

    @Test
    void commandsAndClicksSayWhy() {
        String why = "Racing is unavailable because the race database could not be opened. (";
        List<String> out = Play.run("/race list", "/race tp Loop", "place target 3 64 3", "use 3 64 3 up");
        // Each of the four actions, both commands and both target lines, prints the reason exactly
        // once.
        assertEquals(4, Play.find(out, why).size(), String.join("\n", out));
        assertEquals(0, Play.find(out, "Race tracks").size());
    }
}
