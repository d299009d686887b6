// Stand-in for the game's ChunkSection: 16x16x16 block states, the states ever placed in it (its palette) and a count of non-air blocks.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

public class class_2826 {
    private final class_2680[] states = new class_2680[4096];
    private final Set<class_2680> palette = new LinkedHashSet<>();
    private int nonAir;

    public class_2826() {
        class_2680 air = class_2246.field_10124.method_9564();
        java.util.Arrays.fill(states, air);
        palette.add(air);
    }

    /** isEmpty: only air */
    public boolean method_38292() { return nonAir == 0; }

    /** hasAny: some palette state matches */
    public boolean method_19523(Predicate<class_2680> test) {
        for (class_2680 state : palette) if (test.test(state)) return true;
        return false;
    }

    /** getBlockState at section-local coordinates */
    public class_2680 method_12254(int x, int y, int z) { return states[y << 8 | z << 4 | x]; }

    /** Sets the state at section-local coordinates and returns the old one. */
    public class_2680 set(int x, int y, int z, class_2680 state) {
        int i = y << 8 | z << 4 | x;
        class_2680 old = states[i];
        states[i] = state;
        palette.add(state);
        if (!old.method_26215()) nonAir--;
        if (!state.method_26215()) nonAir++;
        return old;
    }
}
