// Stand-in for the game's gizmo properties: one submitted gizmo (a box here) and whether it ignores occlusion.
package net.minecraft;

public final class class_12178 {
    public final class_238 box;
    public final class_12179 style;
    public boolean alwaysOnTop;

    class_12178(class_238 box, class_12179 style) {
        this.box = box;
        this.style = style;
    }

    /** drawn on top of the world */
    public class_12178 method_75533() {
        alwaysOnTop = true;
        return this;
    }
}
