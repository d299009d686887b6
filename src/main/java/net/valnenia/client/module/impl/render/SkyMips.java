package net.valnenia.client.module.impl.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Mip chains for the sky's textures, built off the render thread. */
@Environment(EnvType.CLIENT)
final class SkyMips {
    private SkyMips() {}

    /**
     * Level 0 is the input; level k is max(1, w >> k) by max(1, h >> k), down to 1×1. Each texel
     * averages its 2×2 block weighted by alpha, so thin art on a clear ground keeps its colour.
     */
    static int[][] chain(int[] argb, int w, int h) {
        int count = 32 - Integer.numberOfLeadingZeros(Math.max(w, h));
        int[][] levels = new int[count][];
        levels[0] = argb;
        for (int k = 1; k < count; k++) {
            int sw = Math.max(1, w >> (k - 1));
            int sh = Math.max(1, h >> (k - 1));
            int dw = Math.max(1, w >> k);
            int dh = Math.max(1, h >> k);
            int[] src = levels[k - 1];
            int[] dst = new int[dw * dh];
            for (int y = 0; y < dh; y++) {
                for (int x = 0; x < dw; x++) {
                    float a = 0f, r = 0f, g = 0f, b = 0f;
                    for (int j = 0; j < 2; j++) {
                        for (int i = 0; i < 2; i++) {
                            int c = src[Math.min(sh - 1, y * 2 + j) * sw + Math.min(sw - 1, x * 2 + i)];
                            float ca = (c >>> 24) / 255f;
                            a += ca;
                            r += ca * (c >> 16 & 0xff);
                            g += ca * (c >> 8 & 0xff);
                            b += ca * (c & 0xff);
                        }
                    }
                    dst[y * dw + x] = a <= 0f ? 0 : Math.round(a / 4f * 255f) << 24
                            | Math.round(r / a) << 16 | Math.round(g / a) << 8 | Math.round(b / a);
                }
            }
            levels[k] = dst;
        }
        return levels;
    }
}
