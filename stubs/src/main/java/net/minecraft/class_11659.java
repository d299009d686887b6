// Stand-in for the game's SubmitNodeCollector: records what was submitted for drawing, one line each.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_11659 {
    public final List<String> submitted = new ArrayList<>();

    /** order: the collector of that draw order (stand-in: one list for all) */
    public class_11659 method_73529(int order) {
        return this;
    }

    /** submitModel */
    public void method_73489(class_5598 model, class_5598.class_11652 state, class_4587 pose, class_11786 renderType,
            int light, int overlay, int tint, Object crumbling) {
        submitted.add(renderType + " " + model + " at " + state.field_61682);
    }
}
