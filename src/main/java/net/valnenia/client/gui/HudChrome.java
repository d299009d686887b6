/*
 * Drawing helpers for HUD cards and text on an ImGui draw list. card layers shadow, fill,
 * SurfaceBackground and border in that order, all faded by one factor through scaleAlpha. Text
 * helpers draw proportional or tabular text, with an optional one-pixel dark guard under it for
 * translucent or image surfaces. Tabular layout measures the widest digit once per font and size
 * and caches it in a static map, and falls back to size-based estimates when no font is given.
 */
package net.valnenia.client.gui;

import imgui.ImDrawList;
import imgui.ImFont;

import it.unimi.dsi.fastutil.longs.Long2FloatOpenHashMap;

import net.valnenia.client.config.Surface;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Shared drawing helpers for HUD cards and text: card surfaces, shadows,
 * dividers and text with optional tabular digits.
 */
@Environment(EnvType.CLIENT)
final class HudChrome {

    /** Primary numerals / values. */
    static final int TEXT_VALUE = GuiPalette.abgr(0xFFF5F5F7);
    /** Secondary names, coordinates, conversions beside primary values. */
    static final int TEXT_NAME = GuiPalette.abgr(0xFFE9E9EE);
    /** Tertiary units and labels. */
    static final int TEXT_LABEL = GuiPalette.abgr(0xFFA3A3AB);
    static final int WARN = GuiPalette.abgr(0xFFFF453A);

    /** Card border hairline. */
    static final int BORDER = 0x17FFFFFF;
    /** Row divider. */
    static final int DIVIDER = 0x1FFFFFFF;
    /** XP bar track. */
    static final int TRACK = 0x1AFFFFFF;

    /** Program badge chip fill. */
    static final int CHIP_FILL = GuiPalette.abgr(0xEB16181D);

    /** Shadow colour drawn one pixel under text on translucent or image surfaces. */
    private static final int TEXT_GUARD = 0x8C000000;

    // Tabular figures: each digit takes the widest digit's cell, centred, so
    // changing values keep their alignment and width. The cell width is
    // measured per (font, size) pair and cached.
    private static final Long2FloatOpenHashMap DIGIT_CELLS = new Long2FloatOpenHashMap();

    static {
        // NaN marks a cache miss, because a measured cell is never NaN.
        DIGIT_CELLS.defaultReturnValue(Float.NaN);
    }

    /**
     * Indexed by character code. Characters at 128 or above are allocated per call in glyph.
     */
    private static final String[] ASCII = new String[128];

    static {
        // Single-character strings for ASCII glyphs, so drawing them doesn't allocate.
        for (char c = 0; c < ASCII.length; c++) {
            ASCII[c] = String.valueOf(c);
        }
    }

    private HudChrome() {
    }

    /** Translucent rounded card: tint, surface background, hairline border. */
    static void card(ImDrawList dl, Surface bg, float x, float y, float w, float h,
                     float rounding, float fade, boolean shadow, float scale) {
        // Cards that are nearly invisible are skipped entirely, shadow included.
        if (fade <= 0.001f) {
            return;
        }
        if (shadow) {
            shadow(dl, x, y, w, h, rounding, fade, scale);
        }
        // The border is drawn last so it stays above the surface background.
        dl.addRectFilled(x, y, x + w, y + h, scaleAlpha(GuiPalette.fill(bg), fade), rounding);
        SurfaceBackground.draw(dl, bg, x, y, w, h, rounding, fade);
        dl.addRect(x, y, x + w, y + h, scaleAlpha(BORDER, fade), rounding, 0, 1f);
    }

    /** Layered black shadow: a tight contact shade, a mid falloff and a faint
     * wide spread, all sized by {@code scale} (at least 1). */
    static void shadow(ImDrawList dl, float x, float y, float w, float h,
                       float rounding, float fade, float scale) {
        // Each layer is offset further down and out. Example: scale 2 makes the contact layer 2 px
        // wider on each side, 1 px above and 3 px below the card.
        float s = Math.max(1f, scale);
        dl.addRectFilled(x - s, y - 0.5f * s, x + w + s, y + h + 1.5f * s,
                scaleAlpha(0x2E000000, fade), rounding + s);
        dl.addRectFilled(x - 2 * s, y + 0.5f * s, x + w + 2 * s, y + h + 3.5f * s,
                scaleAlpha(0x17000000, fade), rounding + 2 * s);
        dl.addRectFilled(x - 3 * s, y + 1.5f * s, x + w + 3 * s, y + h + 6 * s,
                scaleAlpha(0x0C000000, fade), rounding + 3 * s);
    }

    /** Single-pixel vertical divider, white at low alpha. */
    static void divider(ImDrawList dl, float x, float midY, float height, float fade) {
        // Rounding x, the top and the height keeps a crisp 1 px line. Example: midY 10.3 and
        // height 5 span 8 to 13.
        x = Math.round(x);
        float top = Math.round(midY - height * 0.5f);
        dl.addRectFilled(x, top, x + 1, top + Math.round(height), scaleAlpha(DIVIDER, fade));
    }

    /** Whether text on this surface needs the shadow guard: translucent or image
     * surfaces do. */
    static boolean needsTextGuard(Surface bg) {
        // A null surface never asks for a guard. Opacity below 0.55 does, and so does any image
        // surface.
        return bg != null && (bg.opacity.get() < 0.55f || bg.isImage());
    }

    /** Integer pixel size for a scaled target, never below 6. */
    static int px(float target, float uiScale) {
        // Example: target 12 at scale 0.4 rounds 4.8 to 5 and is raised to 6.
        return Math.max(6, Math.round(target * uiScale));
    }

    static float width(ImFont font, int size, String text) {
        // Without a font, width is estimated at 0.55 of the size per character. Empty text
        // measures 0 either way.
        return font != null && !text.isEmpty()
                ? font.calcTextSizeA(size, Float.MAX_VALUE, 0f, text).x
                : text.length() * size * 0.55f;
    }

    /** Ascent of {@code font} rendered at {@code size}, estimated when the font
     * or its size is unavailable. */
    static float ascent(ImFont font, int size) {
        if (font == null || font.getFontSize() <= 0f) {
            return size * 0.77f;
        }
        // Scales the font's native ascent to the requested pixel size.
        return font.getAscent() * size / font.getFontSize();
    }

    /** The (integer, pixel-stable) downward offset that lands a {@code small}
     * line on {@code big}'s baseline. */
    static float baselineOffset(ImFont big, int sizeBig, ImFont small, int sizeSmall) {
        // Example: ascents of 20.4 and 9.1 give an offset of 11.
        return Math.round(ascent(big, sizeBig) - ascent(small, sizeSmall));
    }

    /** Proportional text with an optional one-pixel shadow guard. */
    static void text(ImDrawList dl, ImFont font, int size, float x, float y,
                     int color, String str, boolean glass) {
        // Empty or fully transparent text draws nothing, guard included.
        if (str.isEmpty() || ((color >>> 24) & 0xFF) == 0) {
            return;
        }
        if (glass) {
            // The guard fades with the text. Example: text at half alpha gets a guard alpha of
            // about 70 instead of 140.
            float alpha = ((color >>> 24) & 0xFF) / 255f;
            raw(dl, font, size, x + 1, y + 1, scaleAlpha(TEXT_GUARD, alpha), str);
        }
        raw(dl, font, size, x, y, color, str);
    }

    private static void raw(ImDrawList dl, ImFont font, int size, float x, float y,
                            int color, String str) {
        // Without a font, the draw list's current font is used and size has no effect.
        if (font != null) {
            dl.addText(font, size, x, y, color, str);
        } else {
            dl.addText(x, y, color, str);
        }
    }

    /** Advance of the widest '0'‑'9' glyph at {@code size}. */
    private static float digitCell(ImFont font, int size) {
        if (font == null) {
            return size * 0.6f;
        }
        // Keyed by the font's identity hash and the size.
        long key = ((long) System.identityHashCode(font) << 16) ^ size;
        float cached = DIGIT_CELLS.get(key);
        if (!Float.isNaN(cached)) {
            return cached;
        }
        float cell = 0f;
        for (char c = '0'; c <= '9'; c++) {
            cell = Math.max(cell, advance(font, size, c));
        }
        // The whole cache is dropped once it holds more than 64 entries, which bounds its size.
        // Later calls simply measure again.
        if (DIGIT_CELLS.size() > 64) {
            DIGIT_CELLS.clear();
        }
        DIGIT_CELLS.put(key, cell);
        return cell;
    }

    private static float advance(ImFont font, int size, char c) {
        // Scales the glyph's native advance to the requested size, and needs a font with a nonzero
        // font size.
        return font.getCharAdvance(c) * size / font.getFontSize();
    }

    /** Width of {@code str} with every digit occupying the widest digit's cell;
     * non-digit glyphs keep their natural advance. */
    static float tabularWidth(ImFont font, int size, String str) {
        if (font == null) {
            return width(null, size, str);
        }
        float cell = digitCell(font, size);
        float w = 0f;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Character.isDigit also accepts non-ASCII digits, and they take the cell too.
            w += Character.isDigit(c) ? cell : advance(font, size, c);
        }
        return w;
    }

    /** Draws {@code str} left-anchored at {@code x} with tabular digits. */
    static void tabular(ImDrawList dl, ImFont font, int size, float x, float y,
                        int color, String str, boolean glass) {
        if (font == null) {
            text(dl, null, size, x, y, color, str, glass);
            return;
        }
        float cell = digitCell(font, size);
        float cursor = x;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            float adv = advance(font, size, c);
            if (Character.isDigit(c)) {
                // The digit is centred in its cell. Example: cell 10 and an advance of 6 give an
                // offset of 2.
                text(dl, font, size, cursor + (cell - adv) * 0.5f, y, color, glyph(c), glass);
                cursor += cell;
            } else {
                // Spaces advance the cursor but are never drawn.
                if (c != ' ') {
                    text(dl, font, size, cursor, y, color, glyph(c), glass);
                }
                cursor += adv;
            }
        }
    }

    private static String glyph(char c) {
        return c < ASCII.length ? ASCII[c] : String.valueOf(c);
    }

    /** The colour with its alpha multiplied by {@code fade}, clamped to [0, 1]. */
    static int scaleAlpha(int color, float fade) {
        int alpha = (color >>> 24) & 0xFF;
        // fade is clamped first. Example: alpha 0x8C (140) at fade 0.5 becomes 70, and any fade
        // above 1 leaves the alpha as it was.
        int scaled = Math.round(alpha * Math.max(0f, Math.min(1f, fade)));
        return (color & 0x00FFFFFF) | (scaled << 24);
    }
}
