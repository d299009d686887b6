// Stand-in for Minecraft's ClientWorld.
package net.minecraft;

public class class_638 extends class_1937 {
    private final class_631 chunkManager = new class_631(-64, 384);

    /** getChunkManager */
    public class_631 method_2935() { return chunkManager; }

    /** getChunk: the loaded column, or an empty one where none is loaded */
    public class_2818 method_8497(int x, int z) {
        class_2818 chunk = chunkManager.chunk(x, z);
        return chunk != null ? chunk : new class_2818(method_31607(), method_31605());
    }

    /** getBlockState */
    public class_2680 method_8320(class_2338 pos) {
        return method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4).method_8320(pos);
    }

    /** setBlockState; the column is loaded first when it isn't */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        chunkManager.load(pos.method_10263() >> 4, pos.method_10260() >> 4).set(pos, state);
        return true;
    }

    /** getBottomY */
    public int method_31607() { return -64; }

    /** getTopYInclusive */
    public int method_31600() { return method_31607() + method_31605() - 1; }

    /** getHeight */
    public int method_31605() { return 384; }

    /** tickEntities */
    public void method_18116() {
        for (class_1297 entity : new java.util.ArrayList<>(entities)) entity.method_5773();
    }
}
