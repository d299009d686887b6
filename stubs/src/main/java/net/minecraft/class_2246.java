// Stand-in for the game's Blocks: the one block the world stand-in needs itself, air.
package net.minecraft;

public final class class_2246 {
    /** AIR */
    public static final class_2248 field_10124 = new class_2248("air");

    private class_2246() {}
}
