// Stand-in for Minecraft's client main (with Fabric's part): creates the client, calls the "client" entrypoints, runs the loop.
package net.minecraft.client.main;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.minecraft.class_310;
import org.lwjgl.glfw.GLFW;

public final class Main {
    private static final long FRAME_NANOS = 1_000_000_000L / 60;

    private Main() {
    }

    /** Creates the client (and its window) on this thread, then calls every mod's client entrypoint. */
    public static void start() {
        new class_310();
        for (EntrypointContainer<ClientModInitializer> c
                : FabricLoader.getInstance().getEntrypointContainers("client", ClientModInitializer.class)) {
            c.getEntrypoint().onInitializeClient();
        }
    }

    /** Frames (at most 60 a second) with the client ticking 20 times a second, until the window closes or {@code ticks} ticks ran (if >= 0). */
    public static void run(int ticks) throws InterruptedException {
        class_310 mc = class_310.method_1551();
        long window = mc.method_22683().method_4490();
        while (!GLFW.glfwWindowShouldClose(window) && (ticks < 0 || mc.ticks < ticks)) {
            long start = System.nanoTime();
            mc.method_1523(true);
            mc.method_22683().method_15998();
            long rest = FRAME_NANOS - (System.nanoTime() - start);
            if (rest > 0) Thread.sleep(rest / 1_000_000, (int) (rest % 1_000_000));
        }
    }
}
