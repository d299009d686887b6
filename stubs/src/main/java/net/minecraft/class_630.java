// Stand-in for the game's ModelPart: one cube, in sixteenths of a block.
package net.minecraft;

import java.util.function.Consumer;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public class class_630 {
    private final float[] from;
    private final float[] to;

    class_630(float x0, float y0, float z0, float x1, float y1, float z1) {
        from = new float[] {x0, y0, z0};
        to = new float[] {x1, y1, z1};
    }

    /** Each corner of the cube, in blocks, turned by the pose. */
    public void method_72152(class_4587 pose, Consumer<Vector3fc> output) {
        for (int corner = 0; corner < 8; corner++) {
            Vector3f point = new Vector3f((corner & 1) == 0 ? from[0] : to[0], (corner & 2) == 0 ? from[1] : to[1],
                    (corner & 4) == 0 ? from[2] : to[2]).div(16.0F);
            output.accept(pose.method_23760().method_23761().transformPosition(point));
        }
    }
}
