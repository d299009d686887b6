// Stand-in for the game's Input: the PlayerInput the player moves by.
package net.minecraft;

public class class_744 {
    public class_10185 field_54155 = class_10185.field_54098;

    /** tick */
    public void method_3129() {
    }
}
