// Stand-in for the game's SlotActionType: what a slot click does.
package net.minecraft;

public enum class_1713 {
    /** PICKUP */
    field_7790,
    /** SWAP (with a hotbar slot, given as the button) */
    field_7791
}
