// Stand-in for the game's gizmo DrawStyle: how a gizmo is filled.
package net.minecraft;

public record class_12179(int fill) {
    /** filled with that ARGB colour */
    public static class_12179 method_75539(int argb) {
        return new class_12179(argb);
    }
}
