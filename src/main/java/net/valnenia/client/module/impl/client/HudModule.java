package net.valnenia.client.module.impl.client;

import java.util.Locale;

import net.valnenia.client.module.ClientModule;
import net.valnenia.client.module.ModuleCategory;
import net.valnenia.client.module.setting.BooleanSetting;
import net.valnenia.client.module.setting.ColorSetting;
import net.valnenia.client.module.setting.ModeSetting;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The on-screen HUD's options: the style of the toggle toasts, card shadows and an accent of its
 * own instead of the theme's.
 */
@Environment(EnvType.CLIENT)
public final class HudModule extends ClientModule {

    /** How a toggle toast looks: a one-line bar, a two-line card, or a name with a state chip. */
    @Environment(EnvType.CLIENT)
    public enum ToastStyle { BAR, CARD, CHIP }

    private final ModeSetting toastStyle;
    private final BooleanSetting shadow;
    private final BooleanSetting customAccent;
    private final ColorSetting accent;

    public HudModule() {
        super("hud", "HUD", "The on-screen HUD: toggle toasts, card shadows and its accent colour.", ModuleCategory.CLIENT);

        toastStyle = addSetting("toast-style", new ModeSetting("Toast Style", "Bar", "Bar", "Card", "Chip"));
        shadow = addSetting("shadow", new BooleanSetting("Shadow", true));
        customAccent = addSetting("custom-accent", new BooleanSetting("Custom Accent", false));
        accent = addSetting("accent", new ColorSetting("Accent", 0xFF3478F6));
        accent.visibleWhen(customAccent::get);
    }

    public ToastStyle toastStyle() {
        return ToastStyle.valueOf(toastStyle.get().toUpperCase(Locale.ROOT));
    }

    public boolean shadow() {
        return shadow.get();
    }

    public boolean customAccent() {
        return customAccent.get();
    }

    /** The HUD's own accent, ARGB. */
    public int accentArgb() {
        return accent.argbWithAlpha(0xFF);
    }
}
