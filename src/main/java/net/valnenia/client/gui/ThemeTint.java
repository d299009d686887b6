package net.valnenia.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

// The theme accent made readable as chat text on the dark chat background.
@Environment(EnvType.CLIENT)
public final class ThemeTint {

    private static final float MIN_LUMA = 0.45f;

    private ThemeTint() {
    }

    // An accent darker than MIN_LUMA is lifted towards white until it reaches it; alpha is kept.
    public static int accent(int argb) {
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        float luma = (0.2126f * r + 0.7152f * g + 0.0722f * b) / 255f;
        if (luma >= MIN_LUMA) {
            return argb;
        }
        return EgyptDraw.mix(argb, argb | 0x00FFFFFF, (MIN_LUMA - luma) / (1f - luma));
    }
}
