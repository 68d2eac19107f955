// Part of the game stand-in (not Minecraft): what the console shows a player.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Lines the console prints (chat, action bar, server answers), kept so tests can read them. */
public final class Output {
    private static final List<String> LINES = new CopyOnWriteArrayList<>();

    private Output() {
    }

    public static void line(String text) {
        LINES.add(text);
        synchronized (System.out) {
            System.out.println(text);
            System.out.flush();
        }
    }

    public static List<String> lines() {
        return List.copyOf(LINES);
    }
}
