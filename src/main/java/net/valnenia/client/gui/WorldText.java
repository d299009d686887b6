/*
 * Supplies the HUD accent colour and draws two-line labels anchored in the world. draw() sizes its
 * fonts from the UI scale, then stacks a centred name above one centred line of coloured runs. The
 * lowest line sits just above anchorY. hudAccent() is also used by ToggleToasts for its state
 * colours.
 */
package net.valnenia.client.gui;

import imgui.ImDrawList;
import imgui.ImFont;

import net.valnenia.client.imgui.ImGuiManager;
import net.valnenia.client.module.ModuleRegistry;
import net.valnenia.client.module.impl.client.HudModule;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Shared text drawing for labels anchored in the world, using the HUD's fonts and colours.
 */
@Environment(EnvType.CLIENT)
public final class WorldText {

    /** The name colour. */
    public static final int NAME = HudChrome.TEXT_NAME;

    /** Colour for secondary text. */
    public static final int LABEL = HudChrome.TEXT_LABEL;

    /** Vertical gap between the two lines. */
    private static final float LINE_GAP = 1f;

    /** Lift of the lowest line off the anchor point. */
    private static final float ANCHOR_GAP = 2f;

    private WorldText() {}

    /** The accent the HUD uses: its custom accent when set, otherwise the palette accent. */
    public static int hudAccent() {
        HudModule hud = ModuleRegistry.get(HudModule.class);
        // A custom accent is converted through GuiPalette.abgr before use.
        return hud != null && hud.customAccent() ? GuiPalette.abgr(hud.accentArgb()) : GuiPalette.accent();
    }

    /**
     * Draws an anchored two-line label: a name over zero or more colour runs.
     *
     * <p>{@code runs} are drawn in sequence on one line with {@code colors} paired to them.
     *
     * <p>Centred on {@code cx}, with the lowest line {@link #ANCHOR_GAP} above {@code anchorY}.
     * {@code runs} may be empty to draw the name alone.
     */
    public static void draw(ImDrawList dl, float cx, float anchorY,
                             String name, String[] runs, int[] colors, float alpha) {
        // An effectively invisible label returns before any measuring.
        if (alpha <= 0.001f) return;
        ImGuiManager fonts = ImGuiManager.getInstance();
        // Sizes follow the UI scale.
        float scale = fonts.uiScale();
        ImFont nameFont = fonts.hudTextFont();
        ImFont bodyFont = fonts.hudLabelFont();
        int namePx = HudChrome.px(17f, scale);
        int bodyPx = HudChrome.px(14f, scale);
        // runs must be non-null, and colors needs at least runs.length entries.
        boolean hasBody = runs.length > 0;

        // nameBottom leaves room for the body line only when one exists.
        float nameBottom = anchorY - ANCHOR_GAP * scale - (hasBody ? bodyPx + LINE_GAP * scale : 0f);
        float nameTop = Math.round(nameBottom - namePx);

        float nameW = HudChrome.width(nameFont, namePx, name);
        HudChrome.text(dl, nameFont, namePx, Math.round(cx - nameW * 0.5f), nameTop,
            HudChrome.scaleAlpha(NAME, alpha), name, true);

        if (hasBody) {
            float bodyW = 0f;
            // The whole run line is measured first, so it can be centred as one line.
            for (String run : runs) bodyW += HudChrome.width(bodyFont, bodyPx, run);
            float x = Math.round(cx - bodyW * 0.5f);
            float bodyY = Math.round(nameTop + namePx + LINE_GAP * scale);
            for (int i = 0; i < runs.length; i++) {
                HudChrome.text(dl, bodyFont, bodyPx, Math.round(x), bodyY, HudChrome.scaleAlpha(colors[i], alpha), runs[i], true);
                // x advances by unrounded widths, and each run's position is rounded only when
                // drawn, so rounding errors do not build up.
                x += HudChrome.width(bodyFont, bodyPx, runs[i]);
            }
        }
    }
}
