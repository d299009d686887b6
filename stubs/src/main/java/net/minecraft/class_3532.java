// Stand-in for the game's MathHelper: plain float and int math.
package net.minecraft;

/**
 * Unlike the game's MathHelper, whose sin and cos read a precomputed lookup table, these call
 * Math.sin and Math.cos exactly.
 */
public final class class_3532 {
    private class_3532() {}

    /** sin */
    public static float method_15374(float value) { return (float) Math.sin(value); }

    /** cos */
    public static float method_15362(float value) { return (float) Math.cos(value); }

    /** clamp */
    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** clamp */
    public static int method_15340(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    /** lerp */
    public static float method_16439(float delta, float start, float end) { return start + delta * (end - start); }

    /** fractional part */
    public static float method_22450(float value) { return value - (float) Math.floor(value); }

    /** floor */
    public static int method_15375(float value) { return (int) Math.floor(value); }
}
