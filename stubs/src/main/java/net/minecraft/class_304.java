// Stand-in for the game's KeyBinding: a bound key or mouse button, its held state and queued presses.
package net.minecraft;

public class class_304 {
    private final String id;
    private class_3675.class_306 field_1655;
    private boolean pressed;
    private int field_1661;

    public class_304(String id, class_3675.class_307 type, int code) {
        this.id = id;
        this.field_1655 = new class_3675.class_306(type, code);
    }

    /** isPressed */
    public boolean method_1434() { return pressed; }

    /** wasPressed: takes one queued press */
    public boolean method_1436() {
        if (field_1661 == 0) return false;
        field_1661--;
        return true;
    }

    /** setPressed */
    public void method_23481(boolean pressed) { this.pressed = pressed; }

    /** The bound key went down (held, one press queued) or up; false if it is not this binding's key. */
    public boolean onInput(class_3675.class_307 type, int code, boolean down) {
        if (field_1655.type() != type || field_1655.code() != code) return false;
        pressed = down;
        if (down) field_1661++;
        return true;
    }

    @Override
    public String toString() { return id; }
}
