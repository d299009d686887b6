// Stand-in for Minecraft's Camera: a position with yaw and pitch (degrees), ready once placed.
package net.minecraft;

public class class_4184 {
    private class_243 pos = class_243.field_1353;
    private float yaw;
    private float pitch;
    private boolean ready;

    /** Places the camera (stand-in: what the game does from the player each frame). */
    public void set(class_243 pos, float yaw, float pitch) {
        this.pos = pos;
        this.yaw = yaw;
        this.pitch = pitch;
        this.ready = true;
    }

    public boolean method_19332() {
        return ready;
    }

    public class_243 method_19326() {
        return pos;
    }

    public float method_19330() {
        return yaw;
    }

    public float method_19329() {
        return pitch;
    }
}
