// Stand-in for the game's Enchantment type (only used as a key type here).
package net.minecraft;

public final class class_1887 {
    private class_1887() {}
}
