// Stand-in for the game's LightingProvider: one light store per light type.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public class class_3568 {
    private final Map<class_1944, class_3562> views = new EnumMap<>(class_1944.class);

    public class_3568() {
        for (class_1944 type : class_1944.values()) views.put(type, new class_3562());
    }

    /** get: the light of that type */
    public class_3562 method_15562(class_1944 type) { return views.get(type); }
}
