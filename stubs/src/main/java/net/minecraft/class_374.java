// Stand-in for Minecraft's ToastManager: draws the toasts each frame; prints "[toast] ..." when a toast's text changes.
package net.minecraft;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class class_374 {
    private static final class Entry {
        final class_368 toast;
        long shownAt = -1;
        String printed;

        Entry(class_368 toast) {
            this.toast = toast;
        }
    }

    private final List<Entry> visible = new ArrayList<>();

    /**
     * This stub shows every added toast at once, unlike the game's ToastManager, which queues
     * toasts until a screen slot is free.
     */
    public void method_1999(class_368 toast) {
        visible.add(new Entry(toast));
    }

    public <T extends class_368> T method_1997(Class<? extends T> type, Object token) {
        for (Entry e : visible) {
            if (type.isInstance(e.toast) && token.equals(e.toast.method_1987())) return type.cast(e.toast);
        }
        return null;
    }

    public void method_1996(class_332 context) {
        long now = System.nanoTime() / 1_000_000;
        for (Iterator<Entry> it = visible.iterator(); it.hasNext(); ) {
            Entry e = it.next();
            if (e.shownAt < 0) e.shownAt = now;
            int from = context.texts.size();
            int fromItem = context.items.size();
            class_368.class_369 visibility = e.toast.method_1986(context, this, now - e.shownAt);
            String text = String.join(" | ", context.texts.subList(from, context.texts.size()));
            if (context.items.size() > fromItem) text += " [icon " + String.join("; ", context.items.subList(fromItem, context.items.size())) + "]";
            if (!text.equals(e.printed)) System.out.println("[toast] " + text);
            e.printed = text;
            if (visibility == class_368.class_369.field_2209) it.remove();
        }
    }
}
