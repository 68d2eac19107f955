// Part of the game stand-in (not Minecraft): the start of the stand-in host.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Starts the game with the mod: {@code [--server] [--gameDir DIR]}. Console lines come from
 * standard input; while none is waiting the game keeps ticking. The end of the input quits.
 */
public final class Launcher {
    private static final String END = "\u0000end";

    private Launcher() {
    }

    public static void main(String[] args) throws InterruptedException {
        boolean dedicated = false;
        Path gameDir = Path.of("run");
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--server")) {
                dedicated = true;
            } else if (args[i].equals("--gameDir") && i + 1 < args.length) {
                gameDir = Path.of(args[++i]);
            }
        }
        Game game = Game.start(gameDir, dedicated);
        Console console = new Console(game);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // The input ended.
            }
            lines.add(END);
        }, "console");
        reader.setDaemon(true);
        reader.start();

        while (game.running()) {
            String line = lines.poll();
            if (line == null) {
                game.runTicks(1);
            } else if (line.equals(END)) {
                console.execute("quit");
            } else {
                Output.line("> " + line);
                console.execute(line);
            }
        }
        System.exit(0);
    }
}
