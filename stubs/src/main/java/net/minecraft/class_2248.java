// Stand-in for the game's Block: registered under minecraft:<path>; paths ending in "air" are air, water and lava are fluids.
package net.minecraft;

public class class_2248 {
    private final class_2680 defaultState;
    final boolean air;
    final boolean fluid;

    public class_2248(String path) {
        air = path.endsWith("air");
        fluid = path.equals("water") || path.equals("lava");
        defaultState = new class_2680(this);
        class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(path), this);
    }

    /** getDefaultState */
    public class_2680 method_9564() { return defaultState; }

    @Override
    public String toString() { return "Block{" + class_7923.field_41175.method_10221(this) + "}"; }
}
