// Stand-in for the game's Gizmos: the gizmos submitted during the current world frame, kept until the next one.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class class_12180 {
    /** Submitted this frame (the world renderer drops them when the next frame starts). */
    public static final List<class_12178> submitted = new CopyOnWriteArrayList<>();

    private class_12180() {}

    /** cuboid */
    public static class_12178 method_75541(class_238 box, class_12179 style) {
        class_12178 gizmo = new class_12178(box, style);
        submitted.add(gizmo);
        return gizmo;
    }
}
