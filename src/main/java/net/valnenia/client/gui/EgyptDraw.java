package net.valnenia.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

// Colour helpers for drawing with ImDrawList: the callers write ARGB, ImGui packs ABGR.
@Environment(EnvType.CLIENT)
public final class EgyptDraw {

    private EgyptDraw() {
    }

    // An ARGB colour as ImGui's ABGR, its alpha multiplied by alpha (clamped to 0..1).
    public static int col(int argb, float alpha) {
        int a = Math.round((argb >>> 24) * Math.max(0f, Math.min(1f, alpha)));
        return (a << 24) | (argb & 0x0000FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16);
    }

    // Each of the four bytes moved from a towards b by t (clamped to 0..1); the byte order is kept.
    public static int mix(int a, int b, float t) {
        float k = Math.max(0f, Math.min(1f, t));
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int from = (a >>> shift) & 0xFF;
            int to = (b >>> shift) & 0xFF;
            out |= Math.round(from + (to - from) * k) << shift;
        }
        return out;
    }
}
