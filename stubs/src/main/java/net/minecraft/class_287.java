// Stand-in for the game's BufferBuilder: collects position, texture and colour vertices in plain arrays.
package net.minecraft;

import java.util.Arrays;

public class class_287 {
    public float[] xyz;
    public float[] uv;
    public int[] argb;
    public int vertices;

    public class_287(int vertexCapacity) {
        int n = Math.max(4, vertexCapacity);
        this.xyz = new float[n * 3];
        this.uv = new float[n * 2];
        this.argb = new int[n];
    }

    /** Starts a vertex at this position. */
    public class_287 method_22912(float x, float y, float z) {
        if (vertices == argb.length) {
            xyz = Arrays.copyOf(xyz, xyz.length * 2);
            uv = Arrays.copyOf(uv, uv.length * 2);
            argb = Arrays.copyOf(argb, argb.length * 2);
        }
        xyz[vertices * 3] = x;
        xyz[vertices * 3 + 1] = y;
        xyz[vertices * 3 + 2] = z;
        argb[vertices] = -1;
        vertices++;
        return this;
    }

    /** The current vertex's texture coordinates. */
    public class_287 method_22913(float u, float v) {
        uv[(vertices - 1) * 2] = u;
        uv[(vertices - 1) * 2 + 1] = v;
        return this;
    }

    /** The current vertex's colour, 0xAARRGGBB. */
    public class_287 method_39415(int color) {
        argb[vertices - 1] = color;
        return this;
    }
}
