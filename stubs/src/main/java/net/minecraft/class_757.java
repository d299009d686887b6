// Stand-in for Minecraft's GameRenderer: holds the camera and projects world points (70 degree field of view).
package net.minecraft;

public class class_757 {
    private static final double FOV_DEGREES = 70.0;
    private final class_4184 camera = new class_4184();

    public class_4184 method_19418() {
        return camera;
    }

    /** A world point in normalized device coordinates (x, y in -1..1 on screen; z the view depth). */
    public class_243 method_70778(class_243 point) {
        class_243 eye = camera.method_19326();
        double yaw = Math.toRadians(camera.method_19330());
        double pitch = Math.toRadians(camera.method_19329());
        // Forward: yaw 0 looks toward +z, positive pitch looks down. Right = forward x world up; up = right x forward.
        double fx = -Math.sin(yaw) * Math.cos(pitch), fy = -Math.sin(pitch), fz = Math.cos(yaw) * Math.cos(pitch);
        double rx = -Math.cos(yaw), rz = -Math.sin(yaw);
        double ux = -rz * fy, uy = rz * fx - rx * fz, uz = rx * fy;
        double dx = point.field_1352 - eye.field_1352, dy = point.field_1351 - eye.field_1351, dz = point.field_1350 - eye.field_1350;
        double depth = dx * fx + dy * fy + dz * fz;
        double side = dx * rx + dz * rz;
        double up = dx * ux + dy * uy + dz * uz;
        class_1041 window = class_310.method_1551().method_22683();
        double aspect = (double) window.method_4489() / window.method_4506();
        double f = 1.0 / Math.tan(Math.toRadians(FOV_DEGREES) / 2);
        return new class_243(side * f / aspect / depth, up * f / depth, depth);
    }
}
