// Stand-in for the game's InputUtil: keys by type and code, and the physical key state from GLFW.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public final class class_3675 {
    private class_3675() {}

    /** isKeyPressed: the key is down in that window */
    public static boolean method_15987(long window, int code) {
        return GLFW.glfwGetKey(window, code) == GLFW.GLFW_PRESS;
    }

    /** Key: a type and a code. */
    public record class_306(class_307 type, int code) {
        /** getCategory */
        public class_307 method_1442() { return type; }

        /** getCode */
        public int method_1444() { return code; }
    }

    /** Type: keyboard key or mouse button. */
    public enum class_307 {
        field_1668,
        field_1672
    }
}
