// Stand-in for the game's Entity: position, look, motion with gravity, box and fall distance.
package net.minecraft;

public class class_1297 {
    protected class_1937 world;
    private double x, y, z;
    public double field_6014, field_6036, field_5969;
    public float field_6031, field_5965;
    public int field_6012;
    public double field_6017;
    protected float width = 0.6f, height = 1.8f, eyeHeight = 1.62f;
    private class_243 velocity = class_243.field_1353;
    private boolean onGround, sprinting;
    public boolean touchingWater;
    public class_1297 vehicle;
    private static final java.util.concurrent.atomic.AtomicInteger NEXT_ID = new java.util.concurrent.atomic.AtomicInteger();
    private final int id = NEXT_ID.incrementAndGet();
    /** The entity's type (stand-in: whoever makes the entity may set it). */
    public class_1299<?> type = new class_1299<>("entity.minecraft.entity");
    /** noClip */
    public boolean field_5960;

    public class_1297(class_1937 world) {
        this.world = world;
    }

    /** setPosition (also the previous position) */
    public void method_5814(double x, double y, double z) {
        this.x = this.field_6014 = x;
        this.y = this.field_6036 = y;
        this.z = this.field_5969 = z;
    }

    /** getPos */
    public class_243 method_73189() { return new class_243(x, y, z); }

    /** getBlockX */
    public int method_31477() { return (int) Math.floor(x); }

    /** getBlockZ */
    public int method_31479() { return (int) Math.floor(z); }

    /** getBlockPos */
    public class_2338 method_24515() { return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    /** getEntityWorld */
    public class_1937 method_73183() { return world; }

    /** getEyePos */
    public class_243 method_33571() { return new class_243(x, y + eyeHeight, z); }

    /** getRotationVec */
    public class_243 method_5828(float tickDelta) { return class_243.method_1030(field_5965, field_6031); }

    /** getBoundingBox */
    public class_238 method_5829() {
        return new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    /** getTargetingMargin */
    public float method_5871() { return 0.0f; }

    /** getVelocity */
    public class_243 method_18798() { return velocity; }

    /** isOnGround */
    public boolean method_24828() { return onGround; }

    /** isSprinting */
    public boolean method_5624() { return sprinting; }

    /** setSprinting */
    public void method_5728(boolean sprinting) { this.sprinting = sprinting; }

    /** isTouchingWater */
    public boolean method_5799() { return touchingWater; }

    /** getId */
    public int method_5628() { return id; }

    /** getType */
    public class_1299<?> method_5864() { return type; }

    /** getVehicle */
    public class_1297 method_5854() { return vehicle; }

    /** hasVehicle */
    public boolean method_5765() { return vehicle != null; }

    /** tick: age, gravity and a move that lands on (or bumps into) solid boxes */
    public void method_5773() {
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
        field_6012++;
        class_243 v = velocity;
        if (!onGround || v.field_1351 > 0.0) {
            v = new class_243(v.field_1352, (v.field_1351 - 0.08) * 0.98, v.field_1350);
        }
        double dy = v.field_1351;
        class_238 box = method_5829();
        // Only the vertical move is clipped against the world's solid boxes; x and z pass through
        // them and keep their speed every tick, and the noClip flag is never read, while the game
        // collides on all three axes and applies friction.
        for (class_238 solid : world != null ? world.solids : java.util.List.<class_238>of()) {
            if (solid.field_1323 < box.field_1320 && solid.field_1320 > box.field_1323
                    && solid.field_1321 < box.field_1324 && solid.field_1324 > box.field_1321) {
                if (dy < 0.0 && box.field_1322 >= solid.field_1325 - 1.0E-7) dy = Math.max(dy, solid.field_1325 - box.field_1322);
                if (dy > 0.0 && box.field_1325 <= solid.field_1322 + 1.0E-7) dy = Math.min(dy, solid.field_1322 - box.field_1325);
            }
        }
        onGround = v.field_1351 < 0.0 && dy != v.field_1351;
        x += v.field_1352;
        y += dy;
        z += v.field_1350;
        if (dy < 0.0) field_6017 -= dy;
        if (onGround) field_6017 = 0.0;
        velocity = dy != v.field_1351 ? new class_243(v.field_1352, 0.0, v.field_1350) : v;
    }
}
