// Stand-in for the game's Registry: entries by id and ids by entry.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Map;

public class class_2378<T> {
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    /** register */
    public static <T> T method_10230(class_2378<? super T> registry, class_2960 id, T entry) {
        registry.ids.put(entry, id);
        return entry;
    }

    /** getId: null for an entry never registered */
    public class_2960 method_10221(T entry) { return ids.get(entry); }
}
