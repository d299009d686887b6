// Stand-in for the game's FluidState: only whether there is fluid.
package net.minecraft;

public class class_3610 {
    private final boolean empty;

    class_3610(boolean empty) { this.empty = empty; }

    /** isEmpty */
    public boolean method_15769() { return empty; }
}
