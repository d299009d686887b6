// Stand-in for Minecraft's Keyboard handler: GLFW key events (method_1466) reach the game here.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_309 {
    private final class_310 client;

    public class_309(class_310 client) {
        this.client = client;
    }

    public void method_1472(long window) {
        GLFW.glfwSetKeyCallback(window, this::method_1466);
    }

    /** A key event: on a press the open screen gets it, else F1 hides or shows the HUD. */
    public void method_1466(long window, int key, int scancode, int action, int modifiers) {
        if (window == client.method_22683().method_4490() && action != GLFW.GLFW_REPEAT
                && (client.field_1755 == null || action == GLFW.GLFW_RELEASE)) {
            client.field_1690.onInput(class_3675.class_307.field_1668, key, action == GLFW.GLFW_PRESS);
        }
        if (window != client.method_22683().method_4490() || action != GLFW.GLFW_PRESS) return;
        if (client.field_1755 != null) {
            client.field_1755.method_25404(key, scancode, modifiers);
        } else if (key == GLFW.GLFW_KEY_F1) {
            client.field_1690.field_1842 = !client.field_1690.field_1842;
        }
    }
}
