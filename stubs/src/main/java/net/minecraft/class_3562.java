// Stand-in for the game's ChunkLightingView: light levels by section, as the server sends them; 0 where none was sent.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3562 {
    private final Map<class_4076, class_2804> sections = new HashMap<>();

    /** getLightSection: null where no light data is held */
    public class_2804 method_15544(class_4076 pos) { return sections.get(pos); }

    /** getLightLevel */
    public int method_15543(class_2338 pos) {
        class_2804 data = sections.get(class_4076.of(pos));
        return data == null ? 0 : data.method_12139(pos.method_10263() & 15, pos.method_10264() & 15, pos.method_10260() & 15);
    }

    /** Stores a light level (stand-in for light data from the server). */
    public void set(class_2338 pos, int level) {
        sections.computeIfAbsent(class_4076.of(pos), k -> new class_2804())
                .set(pos.method_10263() & 15, pos.method_10264() & 15, pos.method_10260() & 15, level);
    }
}
