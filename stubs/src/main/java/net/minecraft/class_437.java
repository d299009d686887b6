// Stand-in for Minecraft's Screen: size, tick, key presses (Escape closes it).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class class_437 {
    public int field_22789;
    public int field_22790;
    /** The screen's title (null for stand-in screens made without one). */
    public final class_2561 title;
    private final List<class_364> children = new ArrayList<>();

    public class_437() {
        this(null);
    }

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** getTitle */
    public class_2561 method_25440() {
        return title;
    }

    public void method_25423(int width, int height) {
        field_22789 = width;
        field_22790 = height;
        children.clear();
        method_25426();
        ScreenEvents.afterInit(class_310.method_1551(), this, width, height);
    }

    /** init: the screen's own widgets */
    protected void method_25426() {
    }

    /** children */
    public List<? extends class_364> method_25396() {
        return children;
    }

    /** addDrawableChild */
    protected <T extends class_364> T method_37063(T child) {
        children.add(child);
        return child;
    }

    public void method_25393() {
    }

    public boolean method_25404(int key, int scancode, int modifiers) {
        if (key == 256) {
            method_25419();
            return true;
        }
        return false;
    }

    public void method_25419() {
        class_310.method_1551().method_1507(null);
    }

    /** Called when the screen is taken down (another screen or none set). */
    public void method_25432() {
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** Whether the game pauses while this screen is open. */
    public boolean method_25421() {
        return true;
    }
}
