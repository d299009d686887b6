package net.valnenia.client.gui;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.opengl.GL11;
import org.lwjgl.stb.STBImage;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link ThemeImages.Texture} of the HUD emblem at an exact pixel {@linkplain #forHeight height},
 * painted in software rather than scaled on the GPU.
 *
 * <p>The emblem's alpha is read once from its artwork; each requested height is then
 * area-filtered from it, so thin strokes keep fractional coverage instead of snapping
 * on or off. The most recent size is cached.
 */
@Environment(EnvType.CLIENT) final class HudEmblem {

    private static final Logger LOGGER = LoggerFactory.getLogger("Vanta");
    private static final String SOURCE = "/assets/anubis/textures/gui/hud_emblem.png";

    /** Gamma applied to the coverage read from the artwork; below 1 it lifts faint coverage. */
    private static final float INK_GAMMA = 0.65F;

    /** Gain applied to the lifted coverage, clamped to 1. */
    private static final float INK_GAIN = 1.35F;

    /**
     * Coverage from 0 to 1 for each source pixel, row by row, inkW by inkH. It stays null until
     * the first successful load.
     */
    private static float[] ink;
    private static int inkW;
    private static int inkH;
    private static boolean missing;

    private static ThemeImages.Texture sized;
    private static int sizedHeight = -1;

    private HudEmblem() {}

    /** The emblem painted {@code height} pixels tall (white, coverage in alpha), or null. */
    static ThemeImages.Texture forHeight(int height) {
        // Nothing is painted below 4 pixels. Once loading has failed, it is never retried.
        if (height < 4 || missing) return null;
        if (height == sizedHeight && sized != null) return sized;
        if (ink == null && !load()) {
            missing = true;
            return null;
        }

        // Width follows the artwork's aspect ratio. Example: artwork 300x100 at height 24 gives a
        // width of 72.
        int width = Math.max(1, Math.round((float) inkW * height / inkH));
        ByteBuffer rgba = MemoryUtil.memAlloc(width * height * 4);
        try {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Area-average the ink, then lift the coverage.
                    float a = coverage(x, y, width, height);
                    // Example: coverage 0.25 lifts to 0.25^0.65 ≈ 0.406, times 1.35 ≈ 0.548, which
                    // becomes alpha 140. Full coverage clamps to 1.
                    a = Math.min(1F, (float) Math.pow(a, INK_GAMMA) * INK_GAIN);
                    // White, with the coverage in alpha.
                    rgba.put((byte) 255).put((byte) 255).put((byte) 255).put((byte) Math.round(a * 255f));
                }
            }
            rgba.flip();
            // Only one size is kept; drop the previous one.
            if (sized != null) GL11.glDeleteTextures(sized.id());
            sized = ThemeImages.fromPixels(rgba, width, height, false);
            sizedHeight = height;
            return sized;
        } finally {
            MemoryUtil.memFree(rgba);
        }
    }

    /**
     * Mean ink coverage of one painted pixel, weighting each source pixel by how much of
     * this pixel's span it covers.
     */
    private static float coverage(int x, int y, int width, int height) {
        // The source span this output pixel covers. Example: 300 source columns over 72 output
        // columns span about 4.17 each.
        float x0 = x * (float) inkW / width;
        float x1 = (x + 1) * (float) inkW / width;
        float y0 = y * (float) inkH / height;
        float y1 = (y + 1) * (float) inkH / height;

        float sum = 0F;
        float area = 0F;
        // The min keeps float rounding at the last row or column from reading past the artwork.
        for (int sy = (int) y0; sy < Math.min(inkH, (int) Math.ceil(y1)); sy++) {
            // Edge rows and columns count only by the fraction of the span they overlap.
            float wy = Math.min(y1, sy + 1) - Math.max(y0, sy);
            for (int sx = (int) x0; sx < Math.min(inkW, (int) Math.ceil(x1)); sx++) {
                float weight = (Math.min(x1, sx + 1) - Math.max(x0, sx)) * wy;
                sum += ink[sy * inkW + sx] * weight;
                area += weight;
            }
        }
        // An empty span paints transparent rather than dividing by zero.
        return area > 0F ? sum / area : 0F;
    }

    private static boolean load() {
        byte[] bytes;
        try (InputStream in = HudEmblem.class.getResourceAsStream(SOURCE)) {
            if (in == null) {
                LOGGER.warn("[Vanta] Missing texture {}", SOURCE);
                return false;
            }
            bytes = in.readAllBytes();
        } catch (IOException e) {
            LOGGER.warn("[Vanta] Failed to read {}", SOURCE, e);
            return false;
        }

        ByteBuffer file = MemoryUtil.memAlloc(bytes.length);
        ByteBuffer pixels = null;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            file.put(bytes).flip();
            IntBuffer w = stack.mallocInt(1);
            IntBuffer h = stack.mallocInt(1);
            IntBuffer channels = stack.mallocInt(1);

            // Forcing 4 channels puts alpha in byte 3 of every pixel, whatever the file stores.
            pixels = STBImage.stbi_load_from_memory(file, w, h, channels, 4);
            if (pixels == null) {
                LOGGER.warn("[Vanta] Can't decode {}: {}", SOURCE, STBImage.stbi_failure_reason());
                return false;
            }
            inkW = w.get(0);
            inkH = h.get(0);
            ink = new float[inkW * inkH];
            for (int i = 0; i < ink.length; i++) {
                ink[i] = (pixels.get(i * 4 + 3) & 0xFF) / 255F;
            }
            return true;
        } finally {
            // The STB pixels and the file buffer are both freed on every path, each by its own
            // allocator.
            if (pixels != null) STBImage.stbi_image_free(pixels);
            MemoryUtil.memFree(file);
        }
    }
}
