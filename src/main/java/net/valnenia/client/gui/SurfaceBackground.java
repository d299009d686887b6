package net.valnenia.client.gui;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import imgui.ImDrawList;

import net.valnenia.client.config.Surface;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.stb.STBImage;
import org.lwjgl.system.MemoryStack;

/**
 * Paints a surface's image, when it has one, into a rounded card: a GIF plays through
 * {@link GifAnimation}, any other picture is read once with STB. The image covers the card,
 * cropped to its shape, at the surface's image opacity. Colour surfaces draw nothing here.
 */
@Environment(EnvType.CLIENT)
final class SurfaceBackground {

    /** One loaded image per file path; a path that failed stays mapped to a blank entry. */
    private static final Map<String, Brush> BRUSHES = new HashMap<>();

    private SurfaceBackground() {}

    static void draw(ImDrawList dl, Surface bg, float x, float y, float w, float h, float rounding, float fade) {
        if (bg == null || !bg.isImage()) return;
        ThemeImages.Texture texture = BRUSHES.computeIfAbsent(bg.imagePath.get(), Brush::load).current();
        if (texture == null || w <= 0 || h <= 0) return;
        // Crop the image to the card's aspect, centred. Example: a 200x100 image on a 100x100 card
        // keeps u 0.25..0.75.
        float u = 0f;
        float v = 0f;
        float imageAspect = (float) texture.width() / texture.height();
        float cardAspect = w / h;
        if (imageAspect > cardAspect) u = (1f - cardAspect / imageAspect) * 0.5f;
        else v = (1f - imageAspect / cardAspect) * 0.5f;
        int tint = HudChrome.scaleAlpha(0xFFFFFFFF, bg.imageOpacity.get() * fade);
        dl.addImageRounded(texture.id(), x, y, x + w, y + h, u, v, 1f - u, 1f - v, tint, rounding);
    }

    /** A still texture or a playing GIF. */
    private record Brush(ThemeImages.Texture still, GifAnimation gif) {

        ThemeImages.Texture current() {
            return gif != null ? gif.current() : still;
        }

        static Brush load(String file) {
            if (file.toLowerCase(Locale.ROOT).endsWith(".gif")) return new Brush(null, GifAnimation.load(Path.of(file), false));
            try (MemoryStack stack = MemoryStack.stackPush()) {
                IntBuffer w = stack.mallocInt(1);
                IntBuffer h = stack.mallocInt(1);
                IntBuffer channels = stack.mallocInt(1);
                ByteBuffer pixels = STBImage.stbi_load(file, w, h, channels, 4);
                if (pixels == null) return new Brush(null, null);
                try {
                    return new Brush(ThemeImages.fromPixels(pixels, w.get(0), h.get(0), true), null);
                } finally {
                    STBImage.stbi_image_free(pixels);
                }
            }
        }
    }
}
