// Stand-in for the game's KeyboardInput: reads the movement keys into the PlayerInput each tick.
package net.minecraft;

public class class_743 extends class_744 {
    private final class_315 options;

    public class_743(class_315 options) {
        this.options = options;
    }

    @Override
    public void method_3129() {
        field_54155 = new class_10185(options.field_1894.method_1434(), options.field_1881.method_1434(),
                false, false, false, false, options.field_1867.method_1434());
    }
}
