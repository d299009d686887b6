// Stand-in for Minecraft's GameOptions.
package net.minecraft;

public class class_315 {
    /** The HUD is hidden (F1). */
    public boolean field_1842;

    public final class_304 field_1894 = new class_304("key.forward", class_3675.class_307.field_1668, org.lwjgl.glfw.GLFW.GLFW_KEY_W);
    public final class_304 field_1881 = new class_304("key.back", class_3675.class_307.field_1668, org.lwjgl.glfw.GLFW.GLFW_KEY_S);
    public final class_304 field_1867 = new class_304("key.sprint", class_3675.class_307.field_1668, org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_CONTROL);
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672, org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_LEFT);
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_RIGHT);

    /** A key or mouse button went down or up: the bindings on it follow. */
    public void onInput(class_3675.class_307 type, int code, boolean down) {
        for (class_304 key : new class_304[] {field_1894, field_1881, field_1867, field_1886, field_1904}) {
            key.onInput(type, code, down);
        }
    }
}
