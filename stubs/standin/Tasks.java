// Part of the game stand-in (not Minecraft): work queued for a side's main thread.
package standin;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Tasks queued from any thread, run on the game loop's thread at the side's next tick. */
public final class Tasks {
    private final Queue<Runnable> queue = new ConcurrentLinkedQueue<>();

    public void add(Runnable task) {
        queue.add(task);
    }

    /** Runs the tasks queued so far; those they queue wait for the next tick. */
    public void run() {
        for (int n = queue.size(); n > 0; n--) {
            Runnable task = queue.poll();
            if (task == null) {
                return;
            }
            task.run();
        }
    }
}
