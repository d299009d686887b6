package net.valnenia.client.module.impl.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The Peep sky's drawn images: the passes cut from each tattoo's mask, and the effect images. All
 * are white or grey with the shape in alpha, since every pass is tinted when drawn. Pure CPU work
 * for the raster thread.
 */
@Environment(EnvType.CLIENT)
final class PeepArt {
    /** An ARGB image, width × height pixels. */
    @Environment(EnvType.CLIENT)
    record Art(int width, int height, int[] argb) {}

    /** Indices into drawAll() and PeepSky.art. */
    static final int SPARK = 0;
    static final int BEAM = 1;
    static final int BLADE = 2;

    private PeepArt() {}

    static Art[] drawAll() {
        return new Art[] {spark(64), beam(32, 128), blade(64)};
    }

    /** A four-pointed sparkle: a soft core with thin rays along both axes. */
    private static Art spark(int size) {
        int[] out = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                float nx = Math.abs((x + 0.5f) / size * 2f - 1f);
                float ny = Math.abs((y + 0.5f) / size * 2f - 1f);
                float fade = Math.max(0f, 1f - (float) Math.sqrt(nx * nx + ny * ny));
                float rays = Math.max(0f, 1f - nx * 10f) * (1f - ny) + Math.max(0f, 1f - ny * 10f) * (1f - nx);
                out[y * size + x] = PeepSky.tint(fade * fade * fade + rays * fade, 0xFFFFFF);
            }
        }
        return new Art(size, size, out);
    }

    /** A vertical shaft of light, brightest at its foot and along its middle. */
    private static Art beam(int w, int h) {
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            float rise = (y + 0.5f) / h;
            for (int x = 0; x < w; x++) {
                float across = 1f - Math.abs((x + 0.5f) / w * 2f - 1f);
                out[y * w + x] = PeepSky.tint(across * across * rise * rise, 0xFFFFFF);
            }
        }
        return new Art(w, h, out);
    }

    /** A crescent: a disc with an offset disc cut out of it. */
    private static Art blade(int size) {
        int[] out = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                float nx = (x + 0.5f) / size * 2f - 1f;
                float ny = (y + 0.5f) / size * 2f - 1f;
                float disc = 1f - PeepSky.smooth(0.8f, 0.9f, (float) Math.sqrt(nx * nx + ny * ny));
                float cut = 1f - PeepSky.smooth(0.6f, 0.7f, (float) Math.sqrt((nx - 0.35f) * (nx - 0.35f) + ny * ny));
                out[y * size + x] = PeepSky.tint(disc * (1f - cut), 0xFFFFFF);
            }
        }
        return new Art(size, size, out);
    }

    private static float[] alpha(int[] mask) {
        float[] a = new float[mask.length];
        for (int i = 0; i < a.length; i++) a[i] = (mask[i] >>> 24) / 255f;
        return a;
    }

    /** The shape's outline: a line along the edge of its alpha, on both sides of it. */
    static int[] rim(int[] mask, int w, int h) {
        float[] soft = PeepSky.blur(alpha(mask), w, h, 2);
        int[] out = new int[w * h];
        for (int i = 0; i < out.length; i++) {
            // 4s(1 - s) peaks at the edge, where the blurred alpha is half, and is 0 well in or out.
            out[i] = PeepSky.tint(4f * soft[i] * (1f - soft[i]), 0xFFFFFF);
        }
        return out;
    }

    /** The shape filled solid, shaded from light at the top to darker at the bottom. */
    static int[] gold(int[] mask, int w, int h) {
        float[] fill = PeepSky.blur(alpha(mask), w, h, 1);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            int grey = Math.round(255f * (1f - 0.35f * y / h));
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                out[i] = PeepSky.tint(PeepSky.smooth(0.2f, 0.6f, fill[i]), grey << 16 | grey << 8 | grey);
            }
        }
        return out;
    }

    /** A soft, ghostly sheet spread past the shape. */
    static int[] veil(int[] mask, int w, int h) {
        float[] sheet = PeepSky.blur(alpha(mask), w, h, 6);
        int[] out = new int[w * h];
        for (int i = 0; i < out.length; i++) out[i] = PeepSky.tint(Math.min(1f, sheet[i] * 1.5f), 0xFFFFFF);
        return out;
    }
}
