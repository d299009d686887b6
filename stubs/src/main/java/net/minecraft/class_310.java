// Stand-in for Minecraft's client (MinecraftClient): its state, the client tick (method_1574) and the frame (method_1523).
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import org.lwjgl.opengl.GL11;

public class class_310 implements Executor {
    private static final long TICK_NANOS = 50_000_000L;
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    /** The interaction manager (null outside a world), the crosshair target, attack and item-use cooldowns. */
    public class_636 field_1761;
    public class_239 field_1765;
    public int field_1771;
    private int field_1752;
    public final class_315 field_1690 = new class_315();
    public final class_329 field_1705 = new class_329();
    public final class_309 field_1774 = new class_309(this);
    public final class_312 field_1729 = new class_312(this);
    public final class_761 field_1769 = new class_761();
    public final class_757 field_1773 = new class_757();
    /** The overlay drawn over everything (none in the stand-in unless set). */
    public class_4071 overlay;
    public final class_327 field_1772 = new class_327();
    /** Client ticks run since start (stand-in counter). */
    public int ticks;

    private final class_374 toastManager = new class_374();
    private final class_1041 window;
    private final class_320 session = new class_320();
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private long lastTick = System.nanoTime();

    public class_310() {
        instance = this;
        window = new class_1041("Minecraft 1.21.11 (stand-in)");
        field_1774.method_1472(window.method_4490());
        field_1729.method_1607(window.method_4490());
    }

    /** getSession */
    public class_320 method_1548() {
        return session;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_4071 method_18506() {
        return overlay;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_374 method_1566() {
        return toastManager;
    }

    /** The play network handler: the player's, so null until a join made one. */
    public class_634 method_1562() {
        return field_1724 != null ? field_1724.field_3944 : null;
    }

    /** The stand-in has no integrated server, so it is never in single player. */
    public boolean method_1542() {
        return false;
    }

    public boolean method_18854() {
        return Thread.currentThread() == thread;
    }

    /** Queues a task for the client thread; queued tasks run at the start of the next frame. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null && field_1755 != screen) field_1755.method_25432();
        if (field_1755 != null && field_1755 != screen) net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.removed(field_1755);
        field_1755 = screen;
        if (screen != null) screen.method_25423(window.method_4489(), window.method_4506());
        System.out.println("[screen] " + (screen == null ? "none" : screen.getClass().getSimpleName()));
    }

    /** send: queues a task for the client thread (run at the start of the next frame) */
    public void method_63588(Runnable task) {
        tasks.add(task);
    }

    /** One client tick. */
    public void method_1574() {
        ticks++;
        if (field_1755 != null) field_1755.method_25393();
        if (field_1724 != null && field_1687 != null && field_1761 != null) tickGame();
    }

    /** The game part of a tick: use cooldown, input (no screen), attack cooldown, the world, then the crosshair (as the next frame finds it). */
    private void tickGame() {
        if (field_1752 > 0) field_1752--;
        if (field_1755 == null) {
            method_1508();
            if (field_1771 > 0) field_1771--;
        }
        field_1687.method_18116();
        field_1765 = crosshair();
    }

    /** The nearest entity on the player's look within reach, or null. */
    private class_239 crosshair() {
        class_243 eye = field_1724.method_33571();
        class_243 end = eye.method_1019(field_1724.method_5828(1.0f).method_1021(field_1724.method_55755()));
        class_239 best = null;
        double nearest = Double.MAX_VALUE;
        for (class_1297 entity : field_1687.method_8335(field_1724, field_1724.method_5829().method_18804(end.method_1020(eye)).method_1014(1.0))) {
            java.util.Optional<class_243> at = entity.method_5829().method_1014(entity.method_5871()).method_992(eye, end);
            if (at.isPresent() && eye.method_1022(at.get()) < nearest) {
                nearest = eye.method_1022(at.get());
                best = new class_3966(entity, at.get());
            }
        }
        return best;
    }

    /** handleInputEvents: queued clicks attack or use; a held use key repeats once its cooldown is over. */
    private void method_1508() {
        class_304 attack = field_1690.field_1886, use = field_1690.field_1904;
        if (field_1724.method_6115()) {
            if (!use.method_1434()) field_1761.method_2897(field_1724);
            while (attack.method_1436()) { }
            while (use.method_1436()) { }
        } else {
            while (attack.method_1436()) method_1536();
            while (use.method_1436()) method_1583();
        }
        if (use.method_1434() && field_1752 == 0 && !field_1724.method_6115()) method_1583();
    }

    /** doAttack: not while the attack cooldown runs */
    private void method_1536() {
        if (field_1771 > 0) return;
        if (field_1765 instanceof class_3966 hit) field_1761.method_2918(field_1724, hit.method_17782());
        field_1724.method_6104(class_1268.field_5808);
    }

    /** doItemUse: four ticks until the next */
    private void method_1583() {
        field_1752 = 4;
        for (class_1268 hand : class_1268.values()) {
            if (field_1761.method_2919(field_1724, hand) == class_1269.field_5812) return;
        }
    }

    /**
     * One frame: runs queued tasks, then (if {@code tick}) the client ticks due at 20 a second, then draws the world
     * and the toasts. Its end is the end of the frame's drawing: the caller shows the frame after it returns.
     */
    public void method_1523(boolean tick) {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        float partialTick = 1.0F;
        if (tick) {
            long now = System.nanoTime();
            int due = (int) ((now - lastTick) / TICK_NANOS);
            lastTick = due > 10 ? now : lastTick + due * TICK_NANOS;
            for (int i = 0; i < Math.min(due, 10); i++) method_1574();
            partialTick = (now - lastTick) / (float) TICK_NANOS;
        }
        GL11.glViewport(0, 0, window.method_4489(), window.method_4506());
        GL11.glClearColor(0.1F, 0.1F, 0.15F, 1.0F);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        if (field_1687 != null && field_1724 != null) field_1769.method_22710(partialTick);
        toastManager.method_1996(new class_332());
    }
}
