package net.valnenia.client.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.class_1923;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_638;

/** LightSnapshot and BlockClusterGeometry on plain stand-in worlds and block sets. */
class WorldScanTest {

    /** Only a spot below y 0 in a loaded chunk, bright enough and brighter than the sky there, is a hit. */
    @Test
    void lightSnapshotReportsLitSpotBelowZero() {
        class_638 world = new class_638();
        world.method_2935().load(0, 0);
        world.method_2935().load(1, 0);
        var block = world.method_2935().method_12130().method_15562(class_1944.field_9282);
        var sky = world.method_2935().method_12130().method_15562(class_1944.field_9284);
        block.set(new class_2338(5, -10, 5), 14);
        block.set(new class_2338(20, -60, 3), 9);
        block.set(new class_2338(6, -10, 5), 12);
        sky.set(new class_2338(6, -10, 5), 12);
        block.set(new class_2338(7, -10, 5), 7);
        block.set(new class_2338(5, 10, 5), 15);
        block.set(new class_2338(-5, -10, 5), 15);

        LightSnapshot snapshot = new LightSnapshot(new class_1923(0, 0), 2, 8);
        assertFalse(snapshot.collect(world), "25 columns done in one call of at most 16");
        while (!snapshot.collect(world)) { }
        assertEquals(Map.of(new class_2338(5, -10, 5), 14, new class_2338(20, -60, 3), 9), snapshot.hits());
    }

    /** A bar of two cubes: ten outer faces, twelve edges with those along the bar joined; a lone cube is its own group. */
    @Test
    void clusterOutlineFacesEdgesAndGroups() {
        List<class_2338> bar = List.of(new class_2338(0, 0, 0), new class_2338(1, 0, 0));
        BlockClusterGeometry.Mesh mesh = BlockClusterGeometry.build(bar, (x, y, z) -> y == 0 && z == 0 && (x == 0 || x == 1));
        assertEquals(10, mesh.faces().size());
        assertEquals(12, mesh.edges().size());
        assertTrue(mesh.edges().stream().anyMatch(s -> same(s.a(), 0, 1, 1) && same(s.b(), 2, 1, 1)), "edge along the bar");

        List<List<class_2338>> groups = BlockClusterGeometry.connectedComponents(
                List.of(new class_2338(0, 0, 0), new class_2338(1, 0, 0), new class_2338(5, 5, 5), new class_2338(1, 1, 1)));
        assertEquals(Set.of(2, 1), Set.copyOf(groups.stream().map(List::size).toList()));
        assertEquals(3, groups.size());
    }

    /** An L of three cubes gets the concave edge in its inner corner; a member outside the set hides the face toward it. */
    @Test
    void concaveEdgeAndMembershipBeyondTheSet() {
        Set<class_2338> l = Set.of(new class_2338(0, 0, 0), new class_2338(1, 0, 0), new class_2338(0, 1, 0));
        BlockClusterGeometry.Mesh mesh = BlockClusterGeometry.build(l, (x, y, z) -> l.contains(new class_2338(x, y, z)));
        assertEquals(14, mesh.faces().size());
        assertTrue(mesh.edges().stream().anyMatch(s -> same(s.a(), 1, 1, 0) && same(s.b(), 1, 1, 1)), "concave edge");

        BlockClusterGeometry.Mesh lone = BlockClusterGeometry.build(List.of(new class_2338(0, 0, 0)), (x, y, z) -> y <= 0 && x == 0 && z == 0);
        assertEquals(5, lone.faces().size());
    }

    private static boolean same(class_243 v, double x, double y, double z) {
        return v.field_1352 == x && v.field_1351 == y && v.field_1350 == z;
    }
}
