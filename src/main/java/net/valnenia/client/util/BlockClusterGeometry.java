/*
 * Turns a set of unit cubes at integer positions into an outline mesh: one quad per cube face that
 * has no member neighbour, and edge segments only where the surface bends. The Membership callback
 * decides what counts as a neighbour, so it can differ from the collection being walked. Edges are
 * first found as unit-length pieces per cube and then joined along shared lines; faces are not
 * merged. connectedComponents() splits a set into groups joined through the six face neighbours,
 * which lets each group be built on its own.
 */
package net.valnenia.client.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_243;

@Environment(EnvType.CLIENT)
public final class BlockClusterGeometry {
    @Environment(EnvType.CLIENT)
    public record Mesh(List<Segment> edges, List<Face> faces) {}
    @Environment(EnvType.CLIENT)
    public record Segment(class_243 a, class_243 b) {}
    @Environment(EnvType.CLIENT)
    public record Face(class_243 a, class_243 b, class_243 c, class_243 d) {}

    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    public interface Membership { boolean contains(int x, int y, int z); }

    /**
     * Unit steps along x, y and z; coordinates are handled as int[3] in that order throughout.
     */
    private static final int[][] AXES = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};

    private BlockClusterGeometry() {}

    public static Mesh build(Collection<class_2338> blocks, Membership same) {
        // Capacities are only size hints.
        List<int[]> unitEdges = new ArrayList<>(blocks.size() * 4);
        List<Face> faces = new ArrayList<>(blocks.size() * 3);
        for (class_2338 pos : blocks) {
            int[] p = {pos.method_10263(), pos.method_10264(), pos.method_10260()};
            addFaces(p, same, faces);
            addEdges(p, same, unitEdges);
        }
        return new Mesh(mergeCollinear(unitEdges), faces);
    }

    // Joins unit edges lying on the same line into continuous segments.
    private static List<Segment> mergeCollinear(List<int[]> unitEdges) {
        Map<List<Integer>, List<Integer>> lines = new HashMap<>();
        for (int[] e : unitEdges) {
            // A unit edge is stored as {axis, x, y, z}, its lower end, and reaches one unit along
            // axis.
            int axis = e[0];
            int u = (axis + 1) % 3, v = (axis + 2) % 3;
            // The key is the axis plus the two fixed coordinates, so all edges on one line share a
            // list of start values along the axis.
            lines.computeIfAbsent(List.of(axis, e[1 + u], e[1 + v]), k -> new ArrayList<>()).add(e[1 + axis]);
        }
        List<Segment> merged = new ArrayList<>(unitEdges.size());
        for (var line : lines.entrySet()) {
            int axis = line.getKey().get(0), u = (axis + 1) % 3, v = (axis + 2) % 3;
            List<Integer> starts = line.getValue();
            // Starts are sorted ascending; example: [3, 4, 5, 8] yields segments 3 to 6 and 8 to
            // 9. A repeated start ends the current run, so duplicates give overlapping segments
            // rather than being dropped.
            starts.sort(null);
            int runStart = starts.get(0), runEnd = runStart + 1;
            // Running to size inclusive flushes the last run after the final start.
            for (int i = 1; i <= starts.size(); i++) {
                if (i < starts.size() && starts.get(i) == runEnd) {
                    runEnd++;
                    continue;
                }
                int[] a = new int[3], b = new int[3];
                a[u] = b[u] = line.getKey().get(1);
                a[v] = b[v] = line.getKey().get(2);
                a[axis] = runStart;
                b[axis] = runEnd;
                merged.add(new Segment(vec(a), vec(b)));
                if (i < starts.size()) {
                    runStart = starts.get(i);
                    runEnd = runStart + 1;
                }
            }
        }
        return merged;
    }

    public static List<List<class_2338>> connectedComponents(Collection<class_2338> blocks) {
        // Duplicate positions collapse here; a position is removed as soon as it is queued, so
        // none is visited twice.
        Set<class_2338> remaining = new HashSet<>(blocks);
        List<List<class_2338>> components = new ArrayList<>();
        ArrayDeque<class_2338> queue = new ArrayDeque<>();
        while (!remaining.isEmpty()) {
            // Seeds come from HashSet order, so the order of groups and of positions within them
            // is unspecified.
            class_2338 seed = remaining.iterator().next();
            remaining.remove(seed);
            List<class_2338> component = new ArrayList<>();
            queue.add(seed);
            while (!queue.isEmpty()) {
                class_2338 current = queue.poll();
                component.add(current);
                for (int[] axis : AXES)
                    for (int sign = -1; sign <= 1; sign += 2) {
                        class_2338 next = current.method_10069(axis[0] * sign, axis[1] * sign, axis[2] * sign);
                        if (remaining.remove(next)) queue.add(next);
                    }
            }
            components.add(component);
        }
        return components;
    }

    private static void addFaces(int[] p, Membership same, List<Face> out) {
        for (int axis = 0; axis < 3; axis++) {
            int u = (axis + 1) % 3, v = (axis + 2) % 3;
            for (int sign = -1; sign <= 1; sign += 2) {
                // A side gets a face only when the neighbour across it is not a member.
                if (same.contains(p[0] + AXES[axis][0] * sign, p[1] + AXES[axis][1] * sign,
                        p[2] + AXES[axis][2] * sign)) continue;
                int[] base = p.clone();
                // On the positive side the face lies one unit past the cube; example: cube (2,5,7)
                // with no member at (3,5,7) gives corners (3,5,7), (3,6,7), (3,6,8), (3,5,8).
                if (sign > 0) base[axis]++;
                out.add(new Face(
                        corner(base, u, 0, v, 0), corner(base, u, 1, v, 0),
                        corner(base, u, 1, v, 1), corner(base, u, 0, v, 1)));
            }
        }
    }

    private static void addEdges(int[] p, Membership same, List<int[]> out) {
        for (int axis = 0; axis < 3; axis++) {
            int u = (axis + 1) % 3, v = (axis + 2) % 3;
            // Each of the four sign pairs picks one of the cube's four edges parallel to axis,
            // giving twelve candidate edges per cube.
            for (int su = -1; su <= 1; su += 2)
                for (int sv = -1; sv <= 1; sv += 2) {
                    boolean nu = contains(same, p, u, su, -1, 0);
                    boolean nv = contains(same, p, v, sv, -1, 0);
                    boolean diagonal = contains(same, p, u, su, v, sv);
                    // Convex: neither side neighbour is a member. Concave: both are but the
                    // diagonal one is not. An edge with one side neighbour lies in a flat surface,
                    // and one with all three lies inside, so neither is drawn.
                    boolean convex = !nu && !nv, concave = nu && nv && !diagonal;
                    if (convex || concave) {
                        int[] start = p.clone();
                        // The edge starts on the cube's low or high side in u and v according to
                        // the signs; the axis coordinate stays at the cube's low end.
                        if (su > 0) start[u]++;
                        if (sv > 0) start[v]++;
                        out.add(new int[]{axis, start[0], start[1], start[2]});
                    }
                }
        }
    }

    private static boolean contains(Membership same, int[] p, int axisA, int signA, int axisB, int signB) {
        int[] q = p.clone();
        q[axisA] += signA;
        // A negative axisB means a single step, used for the side neighbours.
        if (axisB >= 0) q[axisB] += signB;
        return same.contains(q[0], q[1], q[2]);
    }

    private static class_243 corner(int[] base, int u, int du, int v, int dv) {
        int[] q = base.clone();
        q[u] += du;
        q[v] += dv;
        return vec(q);
    }

    private static class_243 vec(int[] p) { return new class_243(p[0], p[1], p[2]); }
}
