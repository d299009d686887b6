// Stand-in for the game's ChunkNibbleArray: 4096 light levels of 4 bits, uninitialized until one is set.
package net.minecraft;

public class class_2804 {
    private byte[] bytes;

    /** isUninitialized */
    public boolean method_12146() { return bytes == null; }

    /** get at section-local coordinates */
    public int method_12139(int x, int y, int z) {
        if (bytes == null) return 0;
        int i = y << 8 | z << 4 | x;
        return bytes[i >> 1] >> ((i & 1) << 2) & 15;
    }

    /** set at section-local coordinates */
    public void set(int x, int y, int z, int level) {
        if (bytes == null) bytes = new byte[2048];
        int i = y << 8 | z << 4 | x;
        int shift = (i & 1) << 2;
        bytes[i >> 1] = (byte) (bytes[i >> 1] & ~(15 << shift) | (level & 15) << shift);
    }
}
