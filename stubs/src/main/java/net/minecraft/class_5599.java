// Stand-in for the game's loaded entity models: here, a skull model of each type.
package net.minecraft;

public class class_5599 {
    /** The skull model of that type. */
    class_5598 skull(class_2484.class_2486 type) {
        return new class_5598(type + "_head");
    }
}
