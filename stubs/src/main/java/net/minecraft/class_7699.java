// Stand-in for the game's FeatureSet: the world's enabled features (all of them here).
package net.minecraft;

public final class class_7699 {
    public static final class_7699 ALL = new class_7699();

    private class_7699() {}
}
