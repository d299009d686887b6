// Stand-in for the game's ColorHelper: packed 0xAARRGGBB colours.
package net.minecraft;

public final class class_9848 {
    private class_9848() {}

    /** The colour with its alpha byte set from a 0..1 alpha. */
    public static int method_71346(float alpha, int rgb) {
        return Math.round(alpha * 255.0f) << 24 | rgb & 0xFFFFFF;
    }

    /** withAlpha: the colour with its alpha byte replaced */
    public static int method_61330(int alpha, int argb) {
        return alpha << 24 | argb & 0xFFFFFF;
    }

    /** Each channel, alpha included, lerped from one colour to the other. */
    public static int method_61319(float delta, int from, int to) {
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = from >>> shift & 0xFF;
            int b = to >>> shift & 0xFF;
            out |= (a + Math.round(delta * (b - a)) & 0xFF) << shift;
        }
        return out;
    }
}
