/*
 * Scans loaded chunks around the player for blocks whose id is in a fixed list or ends with a
 * listed suffix, but only below a configured Y, and draws them as boxes plus a tinted overlay on
 * chunks holding enough of them. tick queues nearby chunks every 40th tick, then drains the queue
 * within a time budget through scan, storing each chunk's packed block positions in found. When
 * found changes, rebuild derives the marked chunk set and the flat block array that render reads
 * on the render side. Everything is reset when the world changes, when the Y setting changes, or
 * when the module is enabled or disabled.
 */
package dev.unlocked.addon;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Set;

import net.valnenia.client.event.Stage;
import net.valnenia.client.event.impl.Render3DEvent;
import net.valnenia.client.event.impl.TickEvent;
import net.valnenia.client.module.ClientModule;
import net.valnenia.client.module.ModuleCategory;
import net.valnenia.client.module.setting.BooleanSetting;
import net.valnenia.client.module.setting.ColorSetting;
import net.valnenia.client.module.setting.NumberSetting;
import net.valnenia.client.util.ChunkOverlay;
import net.valnenia.client.util.FoglessLines;
import net.minecraft.class_1923;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;

/**
 * Highlights blocks that virtually never spawn naturally below the configured height. Counts them per
 * chunk and flags only chunks with at least {@code min-blocks} suspicious blocks.
 */
public final class SuspiciousEspModule extends ClientModule {
    /**
     * Chunk radius swept around the player: a square of 21 by 21, so up to 441 chunks per sweep.
     */
    private static final int RADIUS = 10;
    /**
     * Per-tick scanning budget in nanoseconds, so 2 ms; chunks left over stay queued for later
     * ticks.
     */
    private static final long BUDGET = 2_000_000L;
    private static final Set<String> EXACT = Set.of(
            "crafting_table", "furnace", "blast_furnace", "smoker", "torch", "wall_torch",
            "soul_torch", "soul_wall_torch", "lantern", "redstone_torch", "redstone_wall_torch",
            "enchanting_table", "anvil", "chipped_anvil", "damaged_anvil", "brewing_stand", "beacon",
            "ladder", "scaffolding", "redstone_wire", "repeater", "comparator", "piston", "sticky_piston",
            "observer", "glass", "glass_pane", "sea_lantern", "jukebox", "note_block", "smithing_table",
            "cartography_table", "fletching_table", "loom", "stonecutter", "grindstone", "lectern",
            "end_rod", "lever", "daylight_detector", "target", "hopper", "dropper", "dispenser",
            "crafter", "campfire", "composter", "respawn_anchor", "lodestone", "ender_chest", "chest",
            "trapped_chest", "barrel", "glowstone", "shroomlight", "iron_bars", "bookshelf",
            "chiseled_bookshelf", "cauldron", "water_cauldron", "lava_cauldron", "bell");
    /**
     * Matched with endsWith, so "oak_door" or "white_stained_glass_pane" count without listing
     * every wood or color.
     */
    private static final String[] SUFFIX = {"_bed", "_sign", "_hanging_sign", "_door", "_trapdoor",
            "_stained_glass", "_stained_glass_pane", "_shulker_box", "_banner", "_concrete",
            "_glazed_terracotta", "_button", "_pressure_plate"};

    private final NumberSetting maxY;
    private final ColorSetting color;
    private final BooleanSetting boxes;
    private final BooleanSetting chunks;
    private final NumberSetting minBlocks;
    private final BooleanSetting notify;

    /**
     * Chunk key to packed positions of the suspicious blocks found there; only chunks with at
     * least one such block are kept.
     */
    private final Long2ObjectOpenHashMap<long[]> found = new Long2ObjectOpenHashMap<>();
    private final LongArrayFIFOQueue queue = new LongArrayFIFOQueue();
    /**
     * Mirrors the queue's contents so a chunk is never enqueued twice; a key leaves it on dequeue,
     * so the next sweep can queue that chunk again.
     */
    private final LongOpenHashSet queued = new LongOpenHashSet();
    /**
     * Chunks already reported in chat, so each is announced once until the next clear.
     */
    private final LongOpenHashSet announced = new LongOpenHashSet();
    /**
     * Replaced as a whole rather than edited, so render always sees a finished set from rebuild.
     */
    private volatile LongOpenHashSet marked = new LongOpenHashSet();
    private volatile long[] visibleBlocks = new long[0];
    private final ChunkOverlay overlay = new ChunkOverlay();
    private class_638 lastWorld;
    private int ticks;
    /**
     * Y limit the current results were scanned with; starting at Integer.MIN_VALUE forces a reset
     * on the first tick.
     */
    private int scanY = Integer.MIN_VALUE;

    public SuspiciousEspModule() {
        super("suspicious-esp", "Suspicious ESP",
                "Highlights blocks that don't spawn naturally underground "
                        + "(crafting tables, furnaces, torches, beds, glass, redstone ...).",
                ModuleCategory.BASE_RAID);
        maxY = addSetting("max-y", new NumberSetting("Below Y", 0, -64, 320).step(1));
        color = addSetting("color", new ColorSetting("Color", 0xFFFF5A5F));
        boxes = addSetting("boxes", new BooleanSetting("Show Blocks", true));
        chunks = addSetting("chunks", new BooleanSetting("Mark Chunks", true));
        minBlocks = addSetting("min-blocks", new NumberSetting("Min Blocks", 3, 1, 30).step(1));
        notify = addSetting("notify", new BooleanSetting("Notify In Chat", true));
    }

    @Override
    protected void onEnable() {
        // Starting empty so results from an earlier session or world never show.
        clear();
        on(TickEvent.TYPE, Stage.POST, event -> tick());
        on(Render3DEvent.TYPE, event -> render(event.partialTick));
    }

    @Override
    protected void onDisable() {
        clear();
    }

    private void clear() {
        found.clear();
        queue.clear();
        queued.clear();
        announced.clear();
        // New objects instead of clear(), since render may be holding the previous ones.
        marked = new LongOpenHashSet();
        visibleBlocks = new long[0];
        lastWorld = null;
    }

    static boolean suspicious(class_2248 block) {
        // The id string compared here has no namespace prefix, matching the bare names in EXACT
        // and SUFFIX.
        String id = class_7923.field_41175.method_10221(block).method_12832();
        if (EXACT.contains(id)) return true;
        for (String suffix : SUFFIX)
            if (id.endsWith(suffix)) return true;
        return false;
    }

    private void tick() {
        class_310 client = class_310.method_1551();
        class_638 world = client.field_1687;
        class_746 player = client.field_1724;
        if (world == null || player == null) return;

        // A different world or Y limit makes every stored result stale, so all state is dropped
        // and rebuilt from scratch.
        if (world != lastWorld || scanY != maxY.getInt()) {
            clear();
            lastWorld = world;
            scanY = maxY.getInt();
        }

        // Arithmetic shift floors toward negative infinity, so block X -37 gives chunk -3, the
        // chunk that holds it.
        int centerX = player.method_31477() >> 4;
        int centerZ = player.method_31479() >> 4;
        // Queues a sweep on ticks 1, 41, 81 and so on; between sweeps the loop below only drains
        // what is left.
        if (++ticks % 40 == 1)
            for (int x = -RADIUS; x <= RADIUS; x++)
                for (int z = -RADIUS; z <= RADIUS; z++) {
                    long key = class_1923.method_8331(centerX + x, centerZ + z);
                    // Only chunks that the chunk source reports for these coordinates are queued.
                    if (!queued.contains(key) && world.method_2935().method_12123(centerX + x, centerZ + z)) {
                        queued.add(key);
                        queue.enqueue(key);
                    }
                }

        long start = System.nanoTime();
        boolean dirty = false;
        while (!queue.isEmpty() && System.nanoTime() - start < BUDGET) {
            long key = queue.dequeueLong();
            queued.remove(key);
            int chunkX = class_1923.method_8325(key);
            int chunkZ = class_1923.method_8332(key);
            // The chunk may have unloaded while waiting in the queue; it is skipped then and can
            // be queued again by a later sweep.
            if (!world.method_2935().method_12123(chunkX, chunkZ)) continue;

            long[] blocks = scan(world, world.method_8497(chunkX, chunkZ), chunkX, chunkZ);
            if (blocks.length == 0) {
                // An empty rescan removes any old entry, and marks a change only if there was one
                // to remove.
                dirty |= found.remove(key) != null;
            } else {
                found.put(key, blocks);
                dirty = true;
            }
        }
        if (dirty) rebuild();
    }

    /**
     * Returns packed positions of every suspicious non-air block lying below maxY, walking the
     * sections bottom to top.
     */
    private long[] scan(class_638 world, class_2818 chunk, int chunkX, int chunkZ) {
        class_2826[] sections = chunk.method_12006();
        int bottomY = world.method_31607();
        int max = maxY.getInt();
        LongArrayList result = new LongArrayList();
        for (int index = 0; index < sections.length; index++) {
            // Sections are 16 high starting at the world's bottom; with a bottom of -64 and a
            // limit of 0, the sections at -64, -48, -32 and -16 are scanned.
            int sectionY = bottomY + index * 16;
            // Every later section starts even higher, so the loop can stop at the first one that
            // begins at or above the limit.
            if (sectionY >= max) break;
            class_2826 section = sections[index];
            // A section is walked block by block only if it is present, method_38292 is false, and
            // method_19523 accepts the suspicious predicate, which avoids 4096 lookups for most
            // sections.
            if (section == null || section.method_38292()
                    || !section.method_19523(state -> suspicious(state.method_26204())))
                continue;
            for (int y = 0; y < 16; y++) {
                // Handles a limit inside a section: with a limit of 5, the section starting at 0
                // contributes layers 0 to 4 only.
                if (sectionY + y >= max) break;
                for (int z = 0; z < 16; z++)
                    for (int x = 0; x < 16; x++) {
                        class_2680 state = section.method_12254(x, y, z);
                        if (!state.method_26215() && suspicious(state.method_26204())) {
                            result.add(class_2338.method_10064((chunkX << 4) + x, sectionY + y, (chunkZ << 4) + z));
                        }
                    }
            }
        }
        return result.toLongArray();
    }

    /**
     * Rebuilds the render data from all of found, so min-blocks and notify changes take effect on
     * the next rebuild.
     */
    private void rebuild() {
        LongOpenHashSet marks = new LongOpenHashSet();
        LongArrayList all = new LongArrayList();
        int needed = minBlocks.getInt();
        for (var entry : found.long2ObjectEntrySet()) {
            long[] blocks = entry.getValue();
            // Every stored block is drawn, even in chunks below the min-blocks count; that count
            // only gates chunk marking and chat.
            for (long pos : blocks) all.add(pos);
            if (blocks.length < needed) continue;
            marks.add(entry.getLongKey());
            if (notify.get() && announced.add(entry.getLongKey())) {
                int cx = class_1923.method_8325(entry.getLongKey());
                int cz = class_1923.method_8332(entry.getLongKey());
                // The chat line gives the chunk's center X and Z (chunk 3 gives 56) and the Y of
                // the chunk's first stored block, the lowest one since scan goes upward.
                ChatClient.chatLine("§7[§fSuspicious ESP§7] §f" + blocks.length + " suspicious blocks §7at §f"
                        + ((cx << 4) + 8) + " " + class_2338.method_10071(blocks[0]) + " " + ((cz << 4) + 8));
            }
        }
        marked = marks;
        visibleBlocks = all.toLongArray();
    }

    private void render(float partialTick) {
        int argb = color.argb();
        if (chunks.get() && !marked.isEmpty())
            overlay.draw(marked, 0x70000000 | argb & 0xFFFFFF, partialTick);
        // Read once into a local so the length check and the loop use the same array even if
        // rebuild swaps it meanwhile.
        long[] visible = visibleBlocks;
        if (!boxes.get() || visible.length == 0) return;
        FoglessLines lines = FoglessLines.forFrame(partialTick);
        // At most the first 2,000 stored blocks get a box per frame.
        int limit = Math.min(visible.length, 2_000);
        for (int i = 0; i < limit; i++) {
            long pos = visible[i];
            int x = class_2338.method_10061(pos);
            int y = class_2338.method_10071(pos);
            int z = class_2338.method_10083(pos);
            lines.box(new class_238(x, y, z, x + 1, y + 1, z + 1), argb, 1.6f);
        }
    }

    /**
     * Snapshot of chunk key to suspicious block count, built fresh each call from found.
     */
    Long2IntOpenHashMap counts() {
        Long2IntOpenHashMap result = new Long2IntOpenHashMap();
        for (var entry : found.long2ObjectEntrySet()) result.put(entry.getLongKey(), entry.getValue().length);
        return result;
    }

}
