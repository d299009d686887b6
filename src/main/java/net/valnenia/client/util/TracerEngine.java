package net.valnenia.client.util;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_4184;

/**
 * Camera-space tests for lines and labels drawn toward points in the world.
 */
@Environment(EnvType.CLIENT)
public final class TracerEngine {

    private TracerEngine() {}

    /**
     * True when {@code point} lies in front of the camera's view plane. The look direction comes
     * from the camera's yaw and pitch: yaw 0 looks toward +z, positive pitch looks down.
     */
    public static boolean isInFront(class_4184 camera, class_243 point) {
        class_243 eye = camera.method_19326();
        double yaw = Math.toRadians(camera.method_19330());
        double pitch = Math.toRadians(camera.method_19329());
        double fx = -Math.sin(yaw) * Math.cos(pitch);
        double fy = -Math.sin(pitch);
        double fz = Math.cos(yaw) * Math.cos(pitch);
        return (point.field_1352 - eye.field_1352) * fx
            + (point.field_1351 - eye.field_1351) * fy
            + (point.field_1350 - eye.field_1350) * fz > 0;
    }
}
