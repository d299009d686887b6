// Stand-in for Minecraft's Window: a real GLFW window with a current GL context (LWJGL).
package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;
import org.lwjgl.system.MemoryUtil;

public final class class_1041 {
    private final long handle;
    private int framebufferWidth = 1280;
    private int framebufferHeight = 720;

    public class_1041(String title) {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start (is there a display? try xvfb-run)");
        GLFW.glfwDefaultWindowHints();
        handle = GLFW.glfwCreateWindow(framebufferWidth, framebufferHeight, title, MemoryUtil.NULL, MemoryUtil.NULL);
        if (handle == MemoryUtil.NULL) throw new IllegalStateException("GLFW could not open the window");
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
        GLFW.glfwSetFramebufferSizeCallback(handle, (w, width, height) -> {
            framebufferWidth = width;
            framebufferHeight = height;
        });
    }

    public long method_4490() {
        return handle;
    }

    public int method_4489() {
        return framebufferWidth;
    }

    public int method_4506() {
        return framebufferHeight;
    }

    /** The GUI scale: the largest whole factor that leaves at least 320x240 GUI pixels. */
    public int method_4495() {
        int scale = 1;
        while (framebufferWidth / (scale + 1) >= 320 && framebufferHeight / (scale + 1) >= 240) scale++;
        return scale;
    }

    /** Shows the frame just drawn and handles the window's input (the key and mouse callbacks run here). */
    public void method_15998() {
        GLFW.glfwSwapBuffers(handle);
        GLFW.glfwPollEvents();
    }
}
