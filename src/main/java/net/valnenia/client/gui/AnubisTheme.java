package net.valnenia.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

// Colour blending for the GUI theme.
@Environment(EnvType.CLIENT)
public final class AnubisTheme {

    private AnubisTheme() {
    }

    // Byte by byte from one packed colour towards another, so it works in ARGB and ABGR alike.
    public static int lerpColor(int from, int to, float t) {
        return EgyptDraw.mix(from, to, t);
    }
}
