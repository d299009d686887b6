// Stand-in for the game's ChunkPos: chunk column coordinates, packed into a long as x low 32 bits, z high 32 bits.
package net.minecraft;

public class class_1923 {
    public final int field_9181;
    public final int field_9180;

    public class_1923(int x, int z) {
        this.field_9181 = x;
        this.field_9180 = z;
    }

    /** toLong */
    public static long method_8331(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }

    public static int method_8325(long packed) { return (int) (packed & 0xFFFFFFFFL); }

    public static int method_8332(long packed) { return (int) (packed >>> 32); }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_1923 p && p.field_9181 == field_9181 && p.field_9180 == field_9180;
    }

    @Override
    public int hashCode() { return 31 * field_9181 + field_9180; }
}
