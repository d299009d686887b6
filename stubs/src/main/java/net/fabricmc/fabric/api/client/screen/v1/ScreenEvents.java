// Stand-in for fabric-api's ScreenEvents: after a screen's init and when a screen is taken down (the stand-in game fires them).
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_437;

public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>();
    private static final Map<class_437, Event<Remove>> REMOVE = new WeakHashMap<>();

    private ScreenEvents() {
    }

    /** The remove event of this one screen. */
    public static synchronized Event<Remove> remove(class_437 screen) {
        return REMOVE.computeIfAbsent(screen, s -> new Event<>());
    }

    /** Called by the stand-in screen at the end of its init. */
    public static void afterInit(class_310 client, class_437 screen, int width, int height) {
        for (AfterInit listener : AFTER_INIT.listeners()) listener.afterInit(client, screen, width, height);
    }

    /** Called by the stand-in client after a screen was taken down. */
    public static void removed(class_437 screen) {
        Event<Remove> event;
        synchronized (ScreenEvents.class) {
            event = REMOVE.get(screen);
        }
        if (event != null) for (Remove listener : event.listeners()) listener.onRemove(screen);
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface Remove {
        void onRemove(class_437 screen);
    }
}
