/*
 * Scans chunk columns around a centre, nearest first, and records positions below y 0 whose
 * block-light value is at least minLight and higher than the sky-light value there. The work is
 * spread over repeated calls to collect(), each bounded in chunks and time, with the queue and
 * results kept between calls; hits() exposes the map directly while it fills.
 */
package net.valnenia.client.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1923;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_2804;
import net.minecraft.class_3562;
import net.minecraft.class_3568;
import net.minecraft.class_4076;
import net.minecraft.class_638;

@Environment(EnvType.CLIENT)
public final class LightSnapshot {
    /**
     * Once this many positions are recorded the scan stops and the remaining chunks are dropped.
     */
    private static final int MAX_HITS = 250_000;

    private final int minLight;
    private final ArrayDeque<class_1923> chunks;
    private final Map<class_2338, Integer> hits = new HashMap<>();

    public LightSnapshot(class_1923 center, int radius, int minLight) {
        this.minLight = minLight;
        List<class_1923> ordered = new ArrayList<>();
        for (int x = -radius; x <= radius; x++)
            for (int z = -radius; z <= radius; z++)
                ordered.add(new class_1923(center.field_9181 + x, center.field_9180 + z));
        // Ordered by squared distance from the centre, so radius 2 queues 25 columns starting with
        // the centre; the sort is stable, so ties keep the x-then-z order in which they were
        // added.
        ordered.sort(Comparator.comparingInt(p ->
                (p.field_9181 - center.field_9181) * (p.field_9181 - center.field_9181)
                        + (p.field_9180 - center.field_9180) * (p.field_9180 - center.field_9180)));
        this.chunks = new ArrayDeque<>(ordered);
    }

    public Map<class_2338, Integer> hits() { return hits; }

    // Processes a bounded batch of chunks per call; returns true once all chunks are done.
    public boolean collect(class_638 level) {
        long start = System.nanoTime();
        int processed = 0;
        // At most 16 chunks and about 2 ms per call; time is checked only before each chunk, so
        // one chunk may run past the limit. Chunks skipped by the check below also count toward
        // the 16.
        while (!chunks.isEmpty() && processed++ < 16 && System.nanoTime() - start < 2_000_000L) {
            class_1923 pos = chunks.removeFirst();
            // Columns for which method_12123 returns false are removed without scanning and are
            // not retried.
            if (!level.method_2935().method_12123(pos.field_9181, pos.field_9180)) continue;
            class_3568 engine = level.method_2935().method_12130();
            class_3562 blockLight = engine.method_15562(class_1944.field_9282);
            class_3562 skyLight = engine.method_15562(class_1944.field_9284);
            class_2338.class_2339 cursor = new class_2338.class_2339();
            // Sections run from the one holding method_31607() up to section -1, so only y values
            // below 0 are examined.
            for (int sy = level.method_31607() >> 4; sy < 0; sy++) {
                class_2804 block = blockLight.method_15544(class_4076.method_18676(pos.field_9181, sy, pos.field_9180));
                if (block == null || block.method_12146()) continue;
                for (int y = 0; y < 16; y++)
                    for (int z = 0; z < 16; z++)
                        for (int x = 0; x < 16; x++) {
                            int light = block.method_12139(x, y, z);
                            if (light < minLight) continue;
                            cursor.method_10103((pos.field_9181 << 4) + x, (sy << 4) + y, (pos.field_9180 << 4) + z);
                            // A position is kept only when its block-light level is higher than
                            // the sky-light value there, and the stored value is that block-light
                            // level.
                            if (light > skyLight.method_15543(cursor)) hits.put(cursor.method_10062(), light);
                            // Returning true here means later calls also return true at once, with
                            // the results as they stand.
                            if (hits.size() >= MAX_HITS) { chunks.clear(); return true; }
                        }
            }
        }
        return chunks.isEmpty();
    }
}
