// Stand-in for Minecraft's ClickableWidget: x position, message and whether it is active.
package net.minecraft;

public abstract class class_339 implements class_364 {
    private int x;
    private final class_2561 message;
    /** active */
    public boolean field_22763 = true;

    protected class_339(int x, class_2561 message) {
        this.x = x;
        this.message = message;
    }

    /** getX */
    public int method_46426() { return x; }

    /** setX */
    public void method_46421(int x) { this.x = x; }

    /** getMessage */
    public class_2561 method_25369() { return message; }
}
