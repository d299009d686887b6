// Stand-in for the game's ClientChunkManager: the loaded chunk columns and the world's light.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_631 {
    private final Map<Long, class_2818> chunks = new HashMap<>();
    private final class_3568 light = new class_3568();
    private final int bottomY;
    private final int height;

    public class_631(int bottomY, int height) {
        this.bottomY = bottomY;
        this.height = height;
    }

    /** isChunkLoaded */
    public boolean method_12123(int x, int z) { return chunks.containsKey(class_1923.method_8331(x, z)); }

    /** getLightingProvider */
    public class_3568 method_12130() { return light; }

    /** The loaded chunk there, or null. */
    public class_2818 chunk(int x, int z) { return chunks.get(class_1923.method_8331(x, z)); }

    /** Loads an all-air column there unless one is loaded (stand-in for a chunk arriving from the server). */
    public class_2818 load(int x, int z) {
        return chunks.computeIfAbsent(class_1923.method_8331(x, z), k -> new class_2818(bottomY, height));
    }
}
