/*
 * Starts the game as a dedicated server. It checks that the mod loads without registering client
 * key mappings and that the race command answers. It also checks that the race database file holds
 * its three tables and is shut down when the server quits.
 */
package com.galtaro.fpvdrone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaro.fpvdrone.race.db.Database;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Options;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Play;

/** The mod on a dedicated server, with the race database in its game folder. */
class DedicatedServerTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() {
        Play.start(gameDir, true);
    }

    @Test
    void loadsWithoutClientPartsAndKeepsItsDatabaseWithTheServer() throws Exception {
        assertTrue(Play.log().contains("FPV Drone mod loaded"));
        // No client listener was registered: the toggle key is not added.
        Options options = new Options();
        int vanillaKeys = options.keyMappings.size();
        // Posting the event into fresh Options shows whether any listener adds a key; the count
        // must stay at the vanilla number.
        RegisterKeyMappingsEvent.BUS.post(new RegisterKeyMappingsEvent(options));
        assertEquals(vanillaKeys, options.keyMappings.size());

        // The reply is looked for in the output of both the command and the five ticks after it.
        assertFalse(Play.find(Play.run("/race list", "tick 5"), "[server] There are no race tracks yet.").isEmpty());

        List<String> tables = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + gameDir.resolve("fpvdrone/races.sqlite"));
             ResultSet rs = c.createStatement().executeQuery("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name")) {
            while (rs.next()) {
                tables.add(rs.getString(1));
            }
        }
        assertEquals(List.of("RaceGate", "RaceLap", "RaceTrack"), tables);
        Play.run("quit");
        // Quitting the server must also leave the database uninitialized.
        assertFalse(Database.isInitialized());
    }
}
