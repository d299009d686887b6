package net.valnenia.client.util;

import com.mojang.blaze3d.systems.RenderSystem;
import org.joml.Matrix4f;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_310;
import net.minecraft.class_4184;

/**
 * World-space lines for one frame, drawn without fog. Positions are taken relative to the camera and
 * turned by its view; render thread only.
 */
@Environment(EnvType.CLIENT)
public final class FoglessLines {
    private final class_243 camera;
    private final Matrix4f view;

    private FoglessLines(class_243 camera, Matrix4f view) {
        this.camera = camera;
        this.view = view;
    }

    /** Lines seen from this frame's camera. */
    public static FoglessLines forFrame(float partialTick) {
        class_4184 camera = class_310.method_1551().field_1773.method_19418();
        return new FoglessLines(camera.method_19326(), view(camera));
    }

    /** The camera's rotation: yaw 0 looks toward +z, positive pitch looks down; the view looks down -z. */
    static Matrix4f view(class_4184 camera) {
        return new Matrix4f().rotationX((float) Math.toRadians(camera.method_19329()))
                .rotateY((float) Math.toRadians(camera.method_19330() + 180f));
    }

    public void line(class_243 from, class_243 to, int argb, float width) {
        class_287 buffer = new class_287(2);
        vertex(buffer, from.field_1352, from.field_1351, from.field_1350, argb);
        vertex(buffer, to.field_1352, to.field_1351, to.field_1350, argb);
        RenderSystem.drawLines(buffer, view, width);
    }

    /** The box's twelve edges. */
    public void box(class_238 box, int argb, float width) {
        double[] low = {box.field_1323, box.field_1322, box.field_1321};
        double[] high = {box.field_1320, box.field_1325, box.field_1324};
        class_287 buffer = new class_287(24);
        for (int axis = 0; axis < 3; axis++) {
            int u = (axis + 1) % 3, v = (axis + 2) % 3;
            for (int corner = 0; corner < 4; corner++) {
                double[] a = new double[3];
                a[u] = (corner & 1) == 0 ? low[u] : high[u];
                a[v] = (corner & 2) == 0 ? low[v] : high[v];
                a[axis] = low[axis];
                vertex(buffer, a[0], a[1], a[2], argb);
                a[axis] = high[axis];
                vertex(buffer, a[0], a[1], a[2], argb);
            }
        }
        RenderSystem.drawLines(buffer, view, width);
    }

    private void vertex(class_287 buffer, double x, double y, double z, int argb) {
        buffer.method_22912((float) (x - camera.field_1352), (float) (y - camera.field_1351), (float) (z - camera.field_1350))
                .method_39415(argb);
    }
}
