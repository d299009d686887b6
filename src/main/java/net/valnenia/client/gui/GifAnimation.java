package net.valnenia.client.gui;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.opengl.GL11;
import org.lwjgl.system.MemoryUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An animated GIF drawn as a sequence of {@link ThemeImages.Texture}s and played
 * back in step with the GIF's own per-frame delays.
 *
 * <p>Decoding a big GIF takes a moment — long enough to hitch the first few
 * frames if done on the draw path — so {@link #load} decodes on a background
 * thread and hands finished frames through a bounded queue; the draw path only
 * uploads pixels it received. A poster, decoded on a shared poster thread, is
 * scaled to {@link #POSTER_SIDE} pixels and keeps only its first frame; other
 * animations decode on their own thread, clamped to {@link #MAX_SIDE} pixels on
 * the longest side and {@link #MAX_PIXELS} of total frame memory, and loop.
 *
 * <p>No frames ever reach the user as an error: until the first frame arrives
 * (or when the image cannot be played) {@link #current} returns {@code null} and
 * the caller falls back to whatever brush it was given.
 */
@Environment(EnvType.CLIENT) final class GifAnimation {

    private static final Logger LOGGER = LoggerFactory.getLogger("Vanta");

    /** Longest side of a playing animation, in pixels. */
    private static final int MAX_SIDE = 1024;
    /** Most frames kept; the rest are dropped. */
    private static final int MAX_FRAMES = 300;
    /** Memory budget for one animation, in pixels across all frames. */
    private static final long MAX_PIXELS = 32L << 20;
    /** A poster's longest side, in pixels. */
    private static final int POSTER_SIDE = 256;

    /** Decoded frames waiting for upload; bounds how far ahead the decoder runs. */
    private static final int QUEUE_FRAMES = 8;
    /** At most this much time per frame is spent uploading new frames on the draw path. */
    private static final long UPLOAD_BUDGET_NANOS = 2_000_000;

    private static final ExecutorService POSTERS = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Vanta GIF posters");
        thread.setDaemon(true);
        return thread;
    });

    private final String name;
    /** Posters are decoded small and show only their first frame — see the class doc. */
    private final boolean poster;

    /**
     * Bounded, so the decoder waits in offer rather than holding every decoded frame at once.
     */
    private final BlockingQueue<GifDecoder.Frame> queue = new ArrayBlockingQueue<>(QUEUE_FRAMES);
    /** Render thread only: the decoded frames, in order, with end times for the loop. */
    private final List<ThemeImages.Texture> textures = new ArrayList<>();
    /**
     * Cumulative end times in milliseconds, one per uploaded texture. Its length also caps the
     * frame count: 1 for a poster, MAX_FRAMES otherwise.
     */
    private final int[] ends;

    private volatile boolean decoded;
    private volatile boolean cancelled;
    /**
     * Stays at -1 until every frame is uploaded. After that it marks time zero of the loop.
     */
    private long startNanos = -1;

    private GifAnimation(String name, boolean poster) {
        this.name = name;
        this.poster = poster;
        this.ends = new int[poster ? 1 : MAX_FRAMES];
    }

    /**
     * Starts decoding {@code path} and returns at once. A poster is decoded on the
     * shared {@linkplain #POSTERS poster thread} and everything else on a
     * dedicated daemon thread.
     */
    static GifAnimation load(Path path, boolean poster) {
        GifAnimation animation = new GifAnimation(path.getFileName().toString(), poster);
        // Posters share one thread, so they decode one after another.
        if (poster) POSTERS.execute(() -> animation.decode(path));
        else Thread.ofPlatform().daemon().name("Vanta GIF decoder").start(() -> animation.decode(path));
        return animation;
    }

    /**
     * The frame to draw for the current time, uploading any newly decoded frames
     * on the way, or {@code null} while none is ready — or if the GIF failed.
     */
    ThemeImages.Texture current() {
        // Read before uploading, so a frame still in the queue here is one the
        // upload below cannot have seen yet.
        boolean complete = decoded;
        upload();
        int count = textures.size();
        if (count == 0) return null;
        // Not yet looping: hold the first frame until everything is decoded, so
        // the cycle starts whole.
        if (startNanos < 0) {
            // The queue must also be empty, because ends[count - 1] has to be the full loop length
            // before playback starts.
            if (!complete || !queue.isEmpty()) return textures.get(0);
            startNanos = System.nanoTime();
        }
        // Example: delays 100, 50 and 200 give ends of 100, 150 and 350. At 400 ms, time is 50 and
        // frame 0 is shown.
        long time = ((System.nanoTime() - startNanos) / 1_000_000) % ends[count - 1];
        int lo = 0;
        int hi = count - 1;
        // Finds the first frame whose end time is greater than time.
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (ends[mid] > time) hi = mid;
            else lo = mid + 1;
        }
        return textures.get(lo);
    }

    /** Whether the GIF failed for good (nothing decoded and nothing left to). */
    boolean failed() {
        // decoded is set in decode's finally, so this also covers a decoder that threw. A partly
        // decoded GIF does not count as failed.
        return decoded && queue.isEmpty() && textures.isEmpty();
    }

    /** Frees the GPU frames and stops decoding; safe to call more than once. */
    void free() {
        // Set first, so a decoder waiting in offer gives up within one 50 ms wait.
        cancelled = true;
        queue.clear();
        for (ThemeImages.Texture texture : textures) {
            // These are GL calls, so free belongs on the render thread, like upload.
            GL11.glDeleteTextures(texture.id());
        }
        textures.clear();
    }

    /** Decoder thread: inflate, scale and hand frames over, back to back. */
    private void decode(Path path) {
        try {
            if (cancelled) return;
            GifDecoder gif = GifDecoder.open(Files.readAllBytes(path));
            int w = gif.width();
            int h = gif.height();
            // ends.length caps how many frames are decoded, so the upload loop never overruns
            // ends.
            int frames = Math.min(gif.frameCount(), ends.length);

            double scale = Math.min(1.0, (double) (poster ? POSTER_SIDE : MAX_SIDE) / Math.max(w, h));
            // Example: 100 frames at 800x600 need 48,000,000 pixels against a budget of
            // 33,554,432. The scale is then sqrt(0.699) ≈ 0.836, which gives 669x502.
            if (!poster) scale = Math.min(scale, Math.sqrt(MAX_PIXELS / ((double) frames * w * h)));
            // The floor of 1 keeps a very long, thin GIF from scaling one side to zero.
            int outW = Math.max(1, (int) Math.round(w * scale));
            int outH = Math.max(1, (int) Math.round(h * scale));

            if (!poster && frames < gif.frameCount()) {
                LOGGER.info("[Vanta] {} has {} frames; only the first {} will play", name, gif.frameCount(), frames);
            }
            if (!poster && outW < w) {
                LOGGER.info("[Vanta] {} ({}x{}, {} frames) plays at {}x{} to keep its memory use down",
                        name, w, h, frames, outW, outH);
            }

            gif.decode(outW, outH, frames, this::offer);
        } catch (IOException | RuntimeException e) {
            // No animation is the whole story here, whichever way it happens —
            // the caller shows its still-image brush instead.
            LOGGER.warn("[Vanta] Failed to load {}", name, e);
        } finally {
            // Set whether or not decoding succeeded, so current() and failed() know the decoder
            // has finished.
            decoded = true;
        }
    }

    /** Queues one frame for upload, holding until there is room; false means cancelled. */
    private boolean offer(GifDecoder.Frame frame) {
        // The decoder emits ARGB; swap red and blue so the little-endian bytes read RGBA, the upload's format.
        int[] pixels = frame.argb();
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Example: 0x11223344 becomes 0x11443322, whose little-endian bytes are 22 33 44 11,
            // in R, G, B, A order.
            pixels[i] = (p & 0xFF00FF00) | ((p >>> 16) & 0xFF) | ((p & 0xFF) << 16);
        }
        try {
            while (!cancelled) {
                // The wait is timed, so cancellation is noticed at least every 50 ms even when the
                // queue stays full.
                if (queue.offer(frame, 50, TimeUnit.MILLISECONDS)) return true;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag. Returning false then stops the decoder.
            Thread.currentThread().interrupt();
        }
        return false;
    }

    /** Render thread: turn queued frames into textures, within a per-frame time budget. */
    private void upload() {
        long start = System.nanoTime();
        GifDecoder.Frame frame;
        // Never more textures than ends has slots, so ends[count - 1] below stays in range.
        while (textures.size() < ends.length && (frame = queue.poll()) != null) {
            ByteBuffer rgba = MemoryUtil.memAlloc(frame.argb().length * 4);
            try {
                // Little-endian int writes put each pixel's bytes in the order the swap in offer
                // prepared.
                rgba.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().put(frame.argb());
                textures.add(ThemeImages.fromPixels(rgba, frame.width(), frame.height(), false));
            } finally {
                MemoryUtil.memFree(rgba);
            }
            int count = textures.size();
            ends[count - 1] = (count > 1 ? ends[count - 2] : 0) + frame.delayMs();

            // The budget is checked only after an upload, so each call uploads at least one queued
            // frame.
            if (System.nanoTime() - start > UPLOAD_BUDGET_NANOS) break;
        }
    }
}
