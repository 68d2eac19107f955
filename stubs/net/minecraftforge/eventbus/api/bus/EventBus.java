// Stand-in for Forge's event bus, written from the mod's calls; not the real loader.
package net.minecraftforge.eventbus.api.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Listeners of one event class; the host posts events to them in the order they were added. */
public class EventBus<E> {
    protected final List<Consumer<E>> listeners = new CopyOnWriteArrayList<>();

    public static <E> EventBus<E> create(Class<E> type) {
        return new EventBus<>();
    }

    /**
     * There are no priorities here, unlike Forge's bus.
     */
    public void addListener(Consumer<E> listener) {
        listeners.add(listener);
    }

    public void post(E event) {
        for (Consumer<E> listener : listeners) {
            listener.accept(event);
        }
    }
}
