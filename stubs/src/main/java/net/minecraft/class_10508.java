// Stand-in for the game's NoDataSpecialModelRenderer: a special item model that reads nothing from the stack.
package net.minecraft;

import java.util.function.Consumer;

import org.joml.Vector3fc;

public interface class_10508 extends class_10515<Void> {
    /** render */
    void method_65699(class_811 mode, class_4587 pose, class_11659 collector, int light, int overlay, boolean hasFoil, int outlineColor);

    /** getExtents: the model's corner points */
    void method_72175(Consumer<Vector3fc> output);
}
