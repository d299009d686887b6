/*
 * Finds straight underground corridors two blocks high and one or two blocks wide, with solid
 * floor, ceiling and side walls, and outlines them along with their chunks. tick queues unscanned
 * loaded chunks near the player every 20th tick and scans them within a time budget; each chunk is
 * scanned once until the next reset. scan walks every row along X and Z at each height, measuring
 * runs of matching cross-sections via width, which reads blocks through at, air and solid, and
 * then trims near-duplicates with dedupe. Found tunnels are flattened into the list render draws,
 * and all state resets on a world change, any setting that shapes results, enable or disable.
 */
package dev.unlocked.addon;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;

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
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Finds player-dug tunnels: straight runs of two-high air, one or two blocks wide, with a solid floor,
 * ceiling and side walls.
 */
public final class TunnelBaseFinderModule extends ClientModule {
    private static final int RADIUS = 10;
    /**
     * 2.5 ms of scanning per tick at most; leftover chunks wait in the queue.
     */
    private static final long BUDGET = 2_500_000L;

    private final NumberSetting minLength;
    private final NumberSetting maxY;
    private final BooleanSetting wide;
    private final ColorSetting color;
    private final BooleanSetting chunks;
    private final BooleanSetting notify;

    /**
     * Start block of a tunnel, a unit direction (dx or dz is 1), its length along that direction,
     * and its width of 1 or 2 across it.
     */
    private record Tunnel(int x, int y, int z, int dx, int dz, int length, int width) {}

    private final Long2ObjectOpenHashMap<List<Tunnel>> found = new Long2ObjectOpenHashMap<>();
    private final LongArrayFIFOQueue queue = new LongArrayFIFOQueue();
    private final LongOpenHashSet queued = new LongOpenHashSet();
    /**
     * Chunks already scanned since the last reset; unlike queued, entries stay, so a chunk is
     * never scanned twice even if it has no tunnels.
     */
    private final LongOpenHashSet scanned = new LongOpenHashSet();
    private final LongOpenHashSet announced = new LongOpenHashSet();
    private volatile List<Tunnel> visible = List.of();
    private volatile LongOpenHashSet marked = new LongOpenHashSet();
    private final ChunkOverlay overlay = new ChunkOverlay();
    private class_638 lastWorld;
    private int ticks;
    /**
     * Settings the stored results depend on, joined like "10:20:true"; color, chunk marking and
     * notify are left out since they change nothing about scanning.
     */
    private String lastSettingsKey = "";

    public TunnelBaseFinderModule() {
        super("tunnel-base-finder", "Tunnel Base Finder",
                "Finds player-dug tunnels underground: long straight 1x2 or 2x2 corridors with solid walls.",
                ModuleCategory.BASE_RAID);
        minLength = addSetting("min-length", new NumberSetting("Min Length", 10, 5, 16).step(1));
        maxY = addSetting("max-y", new NumberSetting("Below Y", 20, -60, 120).step(1));
        wide = addSetting("wide", new BooleanSetting("2x2 Tunnels", true));
        color = addSetting("color", new ColorSetting("Color", 0xFF4FC3F7));
        chunks = addSetting("chunks", new BooleanSetting("Mark Chunks", true));
        notify = addSetting("notify", new BooleanSetting("Notify In Chat", true));
    }

    @Override
    protected void onEnable() {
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
        scanned.clear();
        announced.clear();
        visible = List.of();
        marked = new LongOpenHashSet();
        lastWorld = null;
    }

    private void tick() {
        class_310 client = class_310.method_1551();
        class_638 world = client.field_1687;
        class_746 player = client.field_1724;
        if (world == null || player == null) return;

        String settingsKey = minLength.getInt() + ":" + maxY.getInt() + ":" + wide.get();
        // A new world or a changed length, Y limit or width option invalidates every result, so
        // all state is dropped.
        if (world != lastWorld || !settingsKey.equals(lastSettingsKey)) {
            clear();
            lastWorld = world;
            lastSettingsKey = settingsKey;
        }

        int centerX = player.method_31477() >> 4;
        int centerZ = player.method_31479() >> 4;
        if (++ticks % 20 == 1)
            for (int x = -RADIUS; x <= RADIUS; x++)
                for (int z = -RADIUS; z <= RADIUS; z++) {
                    long key = class_1923.method_8331(centerX + x, centerZ + z);
                    if (!scanned.contains(key) && !queued.contains(key)
                            && world.method_2935().method_12123(centerX + x, centerZ + z)) {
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
            // A chunk that unloaded while queued is skipped without being added to scanned, so a
            // later sweep can queue it again.
            if (!world.method_2935().method_12123(chunkX, chunkZ)) continue;
            scanned.add(key);
            List<Tunnel> result = scan(world, chunkX, chunkZ);
            if (!result.isEmpty()) {
                found.put(key, result);
                dirty = true;
                // Announced at once on the first scan that finds something, giving the start of
                // the first tunnel in this chunk's list.
                if (notify.get() && announced.add(key)) {
                    Tunnel first = result.get(0);
                    ChatClient.chatLine("§7[§fTunnel Finder§7] §fTunnel (" + first.length() + " blocks) §7at §f"
                            + first.x() + " " + first.y() + " " + first.z());
                }
            }
        }
        // Only chunks with tunnels ever enter found, so the marked set is simply its keys.
        if (dirty) {
            List<Tunnel> all = new ArrayList<>();
            LongOpenHashSet marks = new LongOpenHashSet();
            for (var entry : found.long2ObjectEntrySet()) {
                all.addAll(entry.getValue());
                marks.add(entry.getLongKey());
            }
            visible = all;
            marked = marks;
        }
    }

    /**
     * For each height, axis and side row, it walks along the row counting consecutive positions
     * with the same nonzero width and records runs of at least minLength.
     */
    private List<Tunnel> scan(class_638 world, int chunkX, int chunkZ) {
        List<Tunnel> result = new ArrayList<>();
        class_2818 chunk = world.method_8497(chunkX, chunkZ);
        // Starting two above the bottom and stopping three below the top keeps the y - 1 floor and
        // y + 2 ceiling checks inside the world's height.
        int bottomY = world.method_31607() + 2;
        int maxY = Math.min(this.maxY.getInt(), world.method_31607() + world.method_31605() - 3);
        int minLength = this.minLength.getInt();
        int baseX = chunkX << 4;
        int baseZ = chunkZ << 4;
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int y = bottomY; y <= maxY; y++)
            for (int axis = 0; axis < 2; axis++)
                for (int side = 0; side < 16; side++) {
                    int run = 0;
                    int runWidth = 0;
                    // along reaches 16 with width forced to 0, closing any run that reaches the
                    // chunk edge; runs never cross chunks, so the longest is 16.
                    for (int along = 0; along <= 16; along++) {
                        int width = along < 16 ? width(chunk, pos, baseX, baseZ, axis, side, along, y) : 0;
                        // A change from width 1 to 2 ends the current run and starts a new one
                        // with the new width.
                        if (width > 0 && (run == 0 || width == runWidth)) {
                            runWidth = width;
                            run++;
                            continue;
                        }
                        // With minLength 10 and width 1 at along 0 to 11, along 12 sees run 12, so
                        // the tunnel starts at along 0 with length 12.
                        if (run >= minLength) {
                            int start = along - run;
                            // Axis 0 runs along X with side as the Z offset; axis 1 runs along Z
                            // with side as the X offset.
                            int tunnelX = axis == 0 ? baseX + start : baseX + side;
                            int tunnelZ = axis == 0 ? baseZ + side : baseZ + start;
                            result.add(new Tunnel(tunnelX, y, tunnelZ, axis == 0 ? 1 : 0, axis == 0 ? 0 : 1, run, runWidth));
                        }
                        run = width > 0 ? 1 : 0;
                        runWidth = width;
                    }
                }
        return dedupe(result);
    }

    /** 1 for a solid-walled single tunnel, 2 for a 2-wide one, 0 for anything else. */
    private int width(class_2818 chunk, class_2338.class_2339 pos, int baseX, int baseZ, int axis, int side, int along, int y) {
        // The column must be two air blocks with solid below and above and a solid wall on the
        // side - 1 edge at both heights.
        if (!air(chunk, pos, baseX, baseZ, axis, side, along, y) || !air(chunk, pos, baseX, baseZ, axis, side, along, y + 1)
                || !solid(chunk, pos, baseX, baseZ, axis, side, along, y - 1)
                || !solid(chunk, pos, baseX, baseZ, axis, side, along, y + 2)
                || !solid(chunk, pos, baseX, baseZ, axis, side - 1, along, y)
                || !solid(chunk, pos, baseX, baseZ, axis, side - 1, along, y + 1)) return 0;
        // With a solid wall on side + 1 as well the tunnel is single width.
        if (solid(chunk, pos, baseX, baseZ, axis, side + 1, along, y)
                && solid(chunk, pos, baseX, baseZ, axis, side + 1, along, y + 1)) return 1;
        // The neighbouring column must itself be a floored and ceilinged air column walled by side
        // + 2. That column fails its own side - 1 check because this column is air, so a 2-wide
        // tunnel is found only once, from its lower side.
        if (wide.get() && air(chunk, pos, baseX, baseZ, axis, side + 1, along, y)
                && air(chunk, pos, baseX, baseZ, axis, side + 1, along, y + 1)
                && solid(chunk, pos, baseX, baseZ, axis, side + 1, along, y - 1)
                && solid(chunk, pos, baseX, baseZ, axis, side + 1, along, y + 2)
                && solid(chunk, pos, baseX, baseZ, axis, side + 2, along, y)
                && solid(chunk, pos, baseX, baseZ, axis, side + 2, along, y + 1)) return 2;
        return 0;
    }

    /**
     * Maps row coordinates to a block: blocks inside this chunk come from the chunk, while the
     * walls at side -1 or side 16 and 17 come from the client world, so they reach neighbouring
     * chunks.
     */
    private static class_2680 at(class_2818 chunk, class_2338.class_2339 pos, int baseX, int baseZ, int axis, int side,
            int along, int y) {
        int x = axis == 0 ? baseX + along : baseX + side;
        int z = axis == 0 ? baseZ + side : baseZ + along;
        if ((x >> 4) == (baseX >> 4) && (z >> 4) == (baseZ >> 4))
            return chunk.method_8320(pos.method_10103(x, y, z));
        return class_310.method_1551().field_1687.method_8320(pos.method_10103(x, y, z));
    }

    private static boolean air(class_2818 chunk, class_2338.class_2339 pos, int baseX, int baseZ, int axis, int side, int along,
            int y) {
        return at(chunk, pos, baseX, baseZ, axis, side, along, y).method_26215();
    }

    private static boolean solid(class_2818 chunk, class_2338.class_2339 pos, int baseX, int baseZ, int axis, int side, int along,
            int y) {
        class_2680 state = at(chunk, pos, baseX, baseZ, axis, side, along, y);
        // A block with fluid in it, water or lava included, doesn't count as wall, floor or
        // ceiling.
        return !state.method_26215() && state.method_26227().method_15769();
    }

    /** Drops tunnels on the same level and axis that start next to one already kept. */
    private static List<Tunnel> dedupe(List<Tunnel> input) {
        // Each tunnel is compared with every one kept so far, in scan order, so the first of a
        // cluster survives; for example, with the same Y and dx, a start at Z 41 is dropped after
        // one at Z 40 with the same X.
        List<Tunnel> result = new ArrayList<>();
        for (Tunnel tunnel : input) {
            boolean duplicate = false;
            for (Tunnel kept : result)
                if (kept.y() == tunnel.y() && kept.dx() == tunnel.dx()
                        && Math.abs(kept.x() - tunnel.x()) + Math.abs(kept.z() - tunnel.z()) <= 1) {
                    duplicate = true;
                    break;
                }
            if (!duplicate) result.add(tunnel);
        }
        return result;
    }

    private void render(float partialTick) {
        int argb = color.argb();
        if (chunks.get() && !marked.isEmpty())
            overlay.draw(marked, 0x60000000 | argb & 0xFFFFFF, partialTick);
        List<Tunnel> tunnels = visible;
        if (tunnels.isEmpty()) return;

        FoglessLines lines = FoglessLines.forFrame(partialTick);
        for (Tunnel tunnel : tunnels) {
            // The box spans length along the tunnel's direction and width across it: dx 1, length
            // 12 and width 2 from X 100, Z 40 gives X 100 to 112 and Z 40 to 42, always two blocks
            // high.
            int endX = tunnel.x() + (tunnel.dx() == 1 ? tunnel.length() : tunnel.width());
            int endZ = tunnel.z() + (tunnel.dz() == 1 ? tunnel.length() : tunnel.width());
            lines.box(new class_238(tunnel.x(), tunnel.y(), tunnel.z(), endX, tunnel.y() + 2, endZ), argb, 2f);
        }
    }

}
