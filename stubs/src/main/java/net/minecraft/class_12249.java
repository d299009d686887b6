// Stand-in for the game's render types: the enchantment glint.
package net.minecraft;

public final class class_12249 {
    private static final class_11786 GLINT = new class_11786("glint");

    private class_12249() {}

    /** The glint render type. */
    public static class_11786 method_75997() {
        return GLINT;
    }
}
