// Stand-in for Minecraft's ButtonWidget: a widget whose press runs its PressAction.
package net.minecraft;

public class class_4185 extends class_339 {
    /** onPress */
    protected final class_4241 field_22767;

    public class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, message);
        this.field_22767 = onPress;
    }

    /** PressAction */
    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }
}
