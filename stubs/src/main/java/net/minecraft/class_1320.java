// Stand-in for the game's EntityAttribute type (only used as a key type here).
package net.minecraft;

public final class class_1320 {
    private class_1320() {}
}
