package standin;

import java.nio.file.Path;
import java.util.List;

/** Starts the game stand-in with the mod, as the README's start does, and plays console lines. */
public final class Play {
    public static Game game;
    private static Console console;

    private Play() {
    }

    public static Game start(Path gameDir, boolean dedicated) {
        game = Game.start(gameDir, dedicated);
        console = new Console(game);
        return game;
    }

    /** Runs the lines in order; returns what the console printed meanwhile. */
    public static List<String> run(String... lines) {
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
}
