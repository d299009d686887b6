package dev.unlocked.addon;

import net.valnenia.client.gui.GuiPalette;

/**
 * Theme accent colors, darkened where needed to at most a given luminance so text drawn in them stays
 * readable.
 */
public final class UiColors {
    private static final float MAX_LUMA = 0.45f;
    private static final float MAX_LUMA_HOVER = 0.53f;

    private UiColors() {}

    public static int accent() {
        return readable(GuiPalette.accent(), MAX_LUMA);
    }

    public static int accentHover() {
        return readable(GuiPalette.accentHover(), MAX_LUMA_HOVER);
    }

    static int readable(int argb, float maxLuma) {
        int a = argb >>> 24;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        // GuiPalette gives ABGR (0xAABBGGRR): "r" holds blue and "b" red, so their weights trade places.
        float luma = (0.0722f * r + 0.7152f * g + 0.2126f * b) / 255f;
        if (luma <= maxLuma) return argb;
        float scale = maxLuma / luma;
        return (a << 24) | (Math.round(r * scale) << 16) | (Math.round(g * scale) << 8) | Math.round(b * scale);
    }
}
