package net.valnenia.client.module.impl.donutmacros;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * A background thread for a macro. The macro reads and acts on the game only through {@link #call},
 * which runs on the client thread; stopping the worker makes its next wait throw {@link Cancelled}.
 */
@Environment(EnvType.CLIENT)
final class MacroWorker {
    private static final long POLL_MS = 25L;

    /** Thrown inside the worker once it has been stopped. */
    static final class Cancelled extends RuntimeException {
        Cancelled() {
            super("Cancelled", null, false, false);
        }
    }

    private final String name;
    private volatile Thread thread;
    private volatile boolean stopped;

    MacroWorker(String name) {
        this.name = name;
    }

    /** Starts {@code task} on a new thread; {@code done} runs on that thread when the task ends. */
    void start(Runnable task, Runnable done) {
        stopped = false;
        thread = Thread.ofPlatform().daemon().name(name).start(() -> {
            try {
                task.run();
            } catch (Cancelled ignored) {
                // Stopped: nothing to report.
            } finally {
                done.run();
            }
        });
    }

    /** Asks the worker to stop; does not wait for it. */
    void stop() {
        stopped = true;
        Thread running = thread;
        if (running != null && running != Thread.currentThread()) {
            running.interrupt();
        }
    }

    void check() {
        if (stopped) {
            throw new Cancelled();
        }
    }

    /** Runs {@code task} on the client thread and waits for its result; its exceptions are rethrown here. */
    <T> T call(Supplier<T> task) {
        check();
        class_310 mc = class_310.method_1551();
        if (mc.method_18854()) {
            return task.get();
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        mc.execute(() -> {
            try {
                result.complete(task.get());
            } catch (Throwable failure) {
                result.completeExceptionally(failure);
            }
        });
        while (true) {
            try {
                return result.get(POLL_MS, TimeUnit.MILLISECONDS);
            } catch (TimeoutException waiting) {
                check();
            } catch (InterruptedException interrupted) {
                throw new Cancelled();
            } catch (ExecutionException failed) {
                if (failed.getCause() instanceof RuntimeException runtime) {
                    throw runtime;
                }
                throw new IllegalStateException(failed.getCause());
            }
        }
    }

    void sleep(long ms) {
        check();
        try {
            Thread.sleep(Math.max(0L, ms));
        } catch (InterruptedException interrupted) {
            throw new Cancelled();
        }
        check();
    }

    /** Polls {@code condition} on the client thread until it holds or the timeout passes. */
    boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            if (call(condition::getAsBoolean)) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            sleep(POLL_MS);
        }
    }
}
