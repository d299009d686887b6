/*
 * Places and draws text labels tied to points in the world. project() turns a world point into
 * screen pixels through the renderer on field_1773 and returns null for points it cannot place.
 * drawText() centres a primary text, and an optional dimmer secondary text, on a given x just
 * above a given bottom y, using the HUD fonts. The two methods share no state.
 */
package net.valnenia.client.gui;

import imgui.ImDrawList;
import imgui.ImFont;

import net.valnenia.client.imgui.ImGuiManager;
import net.valnenia.client.util.TracerEngine;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;

/**
 * World-anchored label text, drawn with the shared HUD chrome.
 */
@Environment(EnvType.CLIENT)
public final class WorldLabel {

    private static final int PRIMARY = 0xFFFFFFFF;
    private static final int SECONDARY = 0xFFEBEBEB;

    private WorldLabel() {}

    /**
     * Screen position of a world point, or {@code null} when it cannot be placed:
     * no ready camera, behind the camera, a non-finite projection, or far outside
     * the viewport.
     */
    public static float[] project(class_310 mc, class_243 point,
                                   float screenW, float screenH) {
        class_4184 camera = mc.field_1773.method_19418();
        // A missing camera, or one whose method_19332 reports false, cannot project anything.
        if (camera == null || !camera.method_19332()) return null;
        // Checked before projecting, because a point behind the camera can still produce finite
        // coordinates.
        if (!TracerEngine.isInFront(camera, point)) return null;

        class_243 ndc = mc.field_1773.method_70778(point);
        if (!Double.isFinite(ndc.field_1352) || !Double.isFinite(ndc.field_1351)) return null;

        // Maps -1..1 to 0..width, with y inverted. Example: (0,0) on 1920x1080 gives (960,540).
        float x = (float) (ndc.field_1352 + 1.0) * 0.5f * screenW;
        float y = (float) (1.0 - ndc.field_1351) * 0.5f * screenH; // Y flipped
        // Drop labels far outside the viewport.
        if (x < -200f || x > screenW + 200f || y < -100f || y > screenH + 100f) return null;
        return new float[]{x, y};
    }

    /**
     * Draws a label centred on {@code cx}: the primary text, followed on the same line
     * by an optional smaller, dimmer secondary text.
     *
     * <p>{@code secondary} may be {@code null} to draw the primary text alone.
     */
    public static void drawText(ImDrawList dl, float cx, float bottom,
                                 String primary, String secondary, float alpha) {
        ImGuiManager fonts = ImGuiManager.getInstance();
        ImFont main = fonts.hudTextFont();
        ImFont small = fonts.hudLabelFont();
        int mainPx = fontPx(main);
        int smallPx = fontPx(small);
        float padY = 5f;
        float gap = 6f; // between the primary and secondary text

        float w1 = HudChrome.width(main, mainPx, primary);
        float w2 = secondary == null ? 0f : HudChrome.width(small, smallPx, secondary);
        // The gap counts only when secondary text exists. Example: w1 80, gap 6 and w2 40 give
        // total 126, and cx 500 gives x 437.
        float total = w1 + (secondary == null ? 0f : gap + w2);
        float x = Math.round(cx - total * 0.5f);
        // The primary text's top is set so the text ends padY above bottom.
        float y = Math.round(bottom - padY - mainPx);

        HudChrome.text(dl, main, mainPx, x, y, fade(PRIMARY, alpha), primary, true);

        if (secondary != null) {
            // baselineOffset drops the smaller text so the baselines of both texts line up.
            HudChrome.text(dl, small, smallPx, Math.round(x + w1 + gap),
                y + HudChrome.baselineOffset(main, mainPx, small, smallPx),
                fade(SECONDARY, alpha), secondary, true);
        }
    }

    private static int fontPx(ImFont font) {
        // Falls back to 13 pixels when no font is loaded.
        return font != null ? Math.round(font.getFontSize()) : 13;
    }

    /** Scales the colour's own alpha by {@code alpha}, clamped to 0..1. */
    private static int fade(int abgr, float alpha) {
        // The unsigned shift keeps the alpha byte positive. Example: 0xFFEBEBEB at 0.5 gives 128,
        // so the result is 0x80EBEBEB.
        int srcA = (abgr >>> 24);
        int outA = Math.round(srcA * Math.max(0f, Math.min(1f, alpha)));
        return (outA << 24) | (abgr & 0x00FFFFFF);
    }
}
