package net.valnenia.client.imgui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

// The fonts the HUD can draw its text in, by the label the Font setting stores.
@Environment(EnvType.CLIENT)
public enum UiFont {
    GEIST("Geist");

    public final String label;

    UiFont(String label) {
        this.label = label;
    }

    public static String[] labels() {
        UiFont[] fonts = values();
        String[] labels = new String[fonts.length];
        for (int i = 0; i < fonts.length; i++) {
            labels[i] = fonts[i].label;
        }
        return labels;
    }
}
