// Stand-in for Minecraft's Mouse handler: GLFW mouse button events (method_1601) reach the game here.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_312 {
    private final class_310 client;

    public class_312(class_310 client) {
        this.client = client;
    }

    public void method_1607(long window) {
        GLFW.glfwSetMouseButtonCallback(window, this::method_1601);
    }

    public void method_1601(long window, int button, int action, int mods) {
        if (window != client.method_22683().method_4490()) return;
        if (client.field_1755 == null || action == GLFW.GLFW_RELEASE) {
            client.field_1690.onInput(class_3675.class_307.field_1672, button, action == GLFW.GLFW_PRESS);
        }
    }
}
