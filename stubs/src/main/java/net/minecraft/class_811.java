// Stand-in for the game's ItemDisplayContext: where an item is drawn.
package net.minecraft;

public enum class_811 {
    /** GUI */
    field_4317
}
