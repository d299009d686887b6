package net.valnenia.client.event;

import java.util.Arrays;
import java.util.function.Consumer;

/**
 * The listeners of one event class; each event class holds one as {@code public static final TYPE}.
 * <p>
 * Posting: the code where the event happens builds the event and calls {@code Foo.TYPE.post(event, Stage.PRE)}
 * (before the game's own handling) and, for two-stage events such as TickEvent, {@code Foo.TYPE.post(event, Stage.POST)}
 * after it; {@code post(event)} is the PRE stage. Only the listeners of that stage run, highest priority first,
 * equal priorities in the order they were added. {@code post} returns the event, so a poster can read back
 * what listeners set on it (e.g. a cancelled flag).
 * <p>
 * Listeners are keyed by an owner object: {@link #remove(Object)} drops all of that owner's listeners.
 * Adding, removing and posting may happen on any thread; a post sees the listeners present when it began.
 */
public final class EventType<E> {
    private record Listener<E>(Object owner, Stage stage, EventPriority priority, Consumer<? super E> handler) {}

    private volatile Listener<E>[] listeners = newArray(0);

    /** Listens at {@link Stage#PRE} with {@link EventPriority#NORMAL}. */
    public void listen(Object owner, Consumer<? super E> handler) {
        listen(owner, Stage.PRE, EventPriority.NORMAL, handler);
    }

    public synchronized void listen(Object owner, Stage stage, EventPriority priority, Consumer<? super E> handler) {
        Listener<E>[] old = listeners;
        int at = 0;
        while (at < old.length && old[at].priority.ordinal() <= priority.ordinal()) at++;
        Listener<E>[] next = newArray(old.length + 1);
        System.arraycopy(old, 0, next, 0, at);
        next[at] = new Listener<>(owner, stage, priority, handler);
        System.arraycopy(old, at, next, at + 1, old.length - at);
        listeners = next;
    }

    /** Drops every listener added with this owner. */
    public synchronized void remove(Object owner) {
        listeners = Arrays.stream(listeners).filter(l -> l.owner != owner).toArray(EventType::newArray);
    }

    public E post(E event) {
        return post(event, Stage.PRE);
    }

    public E post(E event, Stage stage) {
        for (Listener<E> l : listeners) {
            if (l.stage == stage) l.handler.accept(event);
        }
        return event;
    }

    @SuppressWarnings("unchecked")
    private static <E> Listener<E>[] newArray(int size) {
        return (Listener<E>[]) new Listener[size];
    }
}
