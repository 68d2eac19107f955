package com.galtaro.fpvdrone.race;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Play;

/**
 * Console lines that build and fly race tracks in the stand-in's flat world (floor top y=64).
 * A track's target is at (x+2, 64, 5); each gate is a 5x5 stone frame in columns x..x+4, rows
 * 64..68, in the plane z, with its 3x3 hole centred on (x+2.5, 66.5, z+0.5).
 */
final class RaceLines {

    private RaceLines() {
    }

    /** Plays lines and arrays of lines in order; returns what was printed. */
    static List<String> run(Object... parts) {
        List<String> lines = new ArrayList<>();
        for (Object p : parts) {
            if (p instanceof String s) {
                lines.add(s);
            } else {
                // Every part that is not a String must be a String[]; anything else throws
                // ClassCastException.
                lines.addAll(Arrays.asList((String[]) p));
            }
        }
        return Play.run(lines.toArray(String[]::new));
    }

    /**
     * 16 border blocks at dx or dy of 0 or 4; the hole is x+1..x+3, y 65..67.
     */
    static String[] frame(int x, int z) {
        List<String> lines = new ArrayList<>();
        for (int dx = 0; dx <= 4; dx++) {
            for (int dy = 0; dy <= 4; dy++) {
                if (dx == 0 || dx == 4 || dy == 0 || dy == 4) {
                    lines.add("place stone " + (x + dx) + " " + (64 + dy) + " " + z);
                }
            }
        }
        return lines.toArray(String[]::new);
    }

    /** Builds, names and saves a track with a gate at each z, then empties the hand. */
    static String[] track(String name, int x, int... gateZs) {
        // The ticks after placing the target let build mode start before the stick clicks.
        List<String> lines = new ArrayList<>(List.of("place target " + (x + 2) + " 64 5", "tick 3", "hand stick"));
        for (int z : gateZs) {
            lines.addAll(Arrays.asList(frame(x, z)));
            // (x, 64, z) and (x+4, 68, z) are opposite corners of the frame placed just above.
            lines.add("use " + x + " 64 " + z + " north");
            lines.add("use " + (x + 4) + " 68 " + z + " north");
        }
        // The stick click on the target saves; the empty hand makes the next target click start a
        // race.
        lines.addAll(List.of("/race setName " + name, "tick 3", "use " + (x + 2) + " 64 5 up", "tick 3", "hand empty"));
        return lines.toArray(String[]::new);
    }

    /** A move to each z at the height of the holes; each console line takes one tick. */
    static String[] fly(double x, double... zs) {
        List<String> lines = new ArrayList<>();
        for (double z : zs) {
            lines.add("tp " + x + " 66.5 " + z);
        }
        return lines.toArray(String[]::new);
    }

    static void assertPrinted(List<String> out, String... texts) {
        for (String text : texts) {
            // The failure shows the whole output so the missing line can be found.
            if (Play.find(out, text).isEmpty()) {
                throw new AssertionError("Not printed: " + text + "\n" + String.join("\n", out));
            }
        }
    }
}
