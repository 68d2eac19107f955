// Stand-in for Forge's event bus, written from the mod's calls; not the real loader.
package net.minecraftforge.eventbus.api.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/** A bus whose listeners may cancel the event by returning true; later listeners then don't run. */
public class CancellableEventBus<E> extends EventBus<E> {
    private final List<Predicate<E>> cancelling = new CopyOnWriteArrayList<>();

    public static <E> CancellableEventBus<E> create(Class<E> type) {
        return new CancellableEventBus<>();
    }

    public void addListener(Predicate<E> listener) {
        cancelling.add(listener);
    }

    /** Posts the event; true when a listener cancelled it. */
    public boolean postCancellable(E event) {
        // Cancelling listeners all run before the plain ones here; Forge orders every listener by
        // priority.
        for (Predicate<E> listener : cancelling) {
            if (listener.test(event)) {
                return true;
            }
        }
        super.post(event);
        return false;
    }

    @Override
    public void post(E event) {
        postCancellable(event);
    }
}
