package net.valnenia.client.gui;

import net.valnenia.client.config.Surface;
import net.valnenia.client.config.ThemeStore;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The current theme, flattened into packed colour values for painting.
 * {@link #refresh()} rereads them from the {@linkplain net.valnenia.client.config.ThemeStore theme};
 * every panel reads the same accessor, so a refresh changes the whole client at once.
 *
 * <p>The colours live in <strong>ABGR</strong> (0xAABBGGRR), the order
 * {@code ImDrawList} packs them. The {@linkplain #accentHover hover tint} is
 * blended from the ABGR accent with {@link AnubisTheme#lerpColor}.
 */
@Environment(EnvType.CLIENT) public final class GuiPalette {

    private GuiPalette() {}

    /**
     * Defaults are already ABGR and apply until the first refresh.
     */
    private static int accent = 0xFFF67834;
    private static int accentHover = 0xFFF8935C;

    private static int panelBg = 0xEB28221F;
    private static int cardBg = 0xF71E1917;
    private static int tabBarBg = 0xF71E1917;

    private static float rounding = 10f;
    private static float animationSpeed = 1.0f;

    /** Rereads every colour and setting from the current theme. */
    public static void refresh() {
        ThemeStore theme = ThemeStore.get();

        // The accent is always fully opaque. Only surfaces carry their own opacity.
        accent = abgr(theme.accent.argbWithAlpha(0xFF));
        // Hover is the accent lifted a fifth of the way towards white.
        accentHover = AnubisTheme.lerpColor(accent, 0xFFFFFFFF, 0.20f);

        panelBg = fill(theme.panels);
        cardBg = fill(theme.cards);
        tabBarBg = fill(theme.tabBar);

        rounding = theme.rounding.get();
        animationSpeed = theme.animationSpeed.get();
    }

    /** ABGR resting accent. */
    public static int accent() { return accent; }
    /** ABGR accent, lifted towards white for hover. */
    public static int accentHover() { return accentHover; }

    /** ABGR fill for the panels. */
    public static int panelBg() { return panelBg; }
    /** ABGR fill for the cards. */
    public static int cardBg() { return cardBg; }
    /** ABGR fill for the tab row. */
    public static int tabBarBg() { return tabBarBg; }

    /** ABGR fill for a surface at its own opacity. */
    public static int fill(Surface surface) {
        // Example: an opacity of 0.5 gives an alpha of round(127.5) = 128, which is 0x80.
        return abgr(surface.color.argbWithAlpha(Math.round(surface.opacity.get() * 0xFF)));
    }

    /** Corner radius every control shares, in GUI pixels. */
    public static float rounding() { return rounding; }

    /** How fast every animation settles, 1.0 the stock pace. */
    public static float animationSpeed() { return animationSpeed; }

    /** ARGB is Java's packed colour; Dear ImGui packs ABGR. They differ by swapping the red and blue bytes. */
    public static int abgr(int argb) {
        // Example: ARGB 0xFF3478F6 becomes ABGR 0xFFF67834. The sign bits that >> drags in are
        // masked off by & 0xFF.
        return (argb & 0xFF00FF00)
                | ((argb >> 16) & 0xFF)
                | ((argb & 0xFF) << 16);
    }
}
