// Stand-in for fabric-api's Event: the listeners registered to one callback, in order.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** The registered listeners, in order (the stand-in game calls them). */
    public List<T> listeners() {
        return listeners;
    }
}
