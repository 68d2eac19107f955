package standin;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

/** Starts the game stand-in with the mod, as the README's start does, and plays console lines. */
public final class Play {
    public static Game game;
    private static Console console;
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    private Play() {
    }

    /** Starts the game; from then on what goes to standard output (the log too) is also kept. */
    public static Game start(Path gameDir, boolean dedicated) {
        // Kept so every byte still reaches the real console; the new stream only adds a copy to
        // LOG.
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                // Takes the same lock as log(), so a read and a write of LOG never interleave.
                synchronized (LOG) {
                    LOG.write(b);
                }
            }
        }, true, StandardCharsets.UTF_8));
        // Output is redirected before the game starts, so its startup log is captured too.
        game = Game.start(gameDir, dedicated);
        console = new Console(game);
        return game;
    }

    /** Runs the lines in order; returns what the console printed meanwhile. */
    public static List<String> run(String... lines) {
        // Counted before running, so only lines added by these commands are returned.
        int from = Output.lines().size();
        for (String line : lines) {
            console.execute(line);
        }
        List<String> all = Output.lines();
        return all.subList(from, all.size());
    }

    /** The printed lines that contain the text. */
    public static List<String> find(List<String> out, String text) {
        return out.stream().filter(l -> l.contains(text)).toList();
    }

    /** Everything written to standard output since the start, the log included. */
    public static String log() {
        synchronized (LOG) {
            return LOG.toString(StandardCharsets.UTF_8);
        }
    }
}
