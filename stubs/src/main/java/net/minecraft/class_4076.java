// Stand-in for the game's ChunkSectionPos: the coordinates of a 16x16x16 section.
package net.minecraft;

public final class class_4076 {
    private final int x;
    private final int y;
    private final int z;

    private class_4076(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** from */
    public static class_4076 method_18676(int x, int y, int z) { return new class_4076(x, y, z); }

    /** getSectionCoordFloored: the section coordinate of a block coordinate */
    public static int method_42615(double coord) { return (int) Math.floor(coord) >> 4; }

    /** The section holding a block position. */
    public static class_4076 of(class_2338 pos) {
        return new class_4076(pos.method_10263() >> 4, pos.method_10264() >> 4, pos.method_10260() >> 4);
    }

    @Override
    public boolean equals(Object o) { return o instanceof class_4076 p && p.x == x && p.y == y && p.z == z; }

    @Override
    public int hashCode() { return (x * 31 + y) * 31 + z; }
}
