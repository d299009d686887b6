/*
 * Holds the click-GUI theme as one lazily loaded singleton. The constructor gathers the accent,
 * rounding, animation speed and the settings of the three surfaces into one list, hooks each
 * setting to refresh the palette, and records their starting values as stock. get() reads
 * theme.json on its first call; profileSnapshot, applyProfile and shareable move values between
 * that list and profile JSON, measured against the stock copy. save writes version plus values
 * through ModuleConfigStore.write, and does nothing once load met a newer or unreadable file.
 */
package net.valnenia.client.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.valnenia.client.gui.GuiPalette;
import net.valnenia.client.module.setting.ColorSetting;
import net.valnenia.client.module.setting.NumberSetting;
import net.valnenia.client.module.setting.Setting;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The click-GUI theme: accent, panel/card/tab-bar surfaces, corner radius and animation pace.
 * Kept like {@link HudTheme}: one flat list of settings by id, stock values captured at build,
 * saved in {@code anubis/theme.json} as version 1 + values; a newer or broken file is left alone.
 */
@Environment(EnvType.CLIENT)
public final class ThemeStore {

    private static final Logger LOGGER = LoggerFactory.getLogger("Vanta");
    private static final ThemeStore INSTANCE = new ThemeStore();
    private static final int CONFIG_VERSION = 1;

    public final ColorSetting accent = new ColorSetting("Accent", 0xFF3478F6);
    /**
     * 235 / 255f is about 0.92, so panels start mostly opaque; cards and tab bar use 247 / 255f,
     * about 0.97.
     */
    public final Surface panels = new Surface("gui_panels", "Panels", false, 0xFF1F2228, 235 / 255f, 0.4f);
    public final Surface cards = new Surface("gui_cards", "Cards", false, 0xFF17191E, 247 / 255f, 0.4f);
    public final Surface tabBar = new Surface("gui_tab_bar", "Tab bar", false, 0xFF17191E, 247 / 255f, 0.4f);
    public final NumberSetting rounding = new NumberSetting("Rounding", 10f, 0f, 16f).step(1f);
    public final NumberSetting animationSpeed = new NumberSetting("Animation speed", 1f, 0.25f, 4f);

    private final List<Setting> settings;
    private final JsonObject defaults;

    private boolean loaded;
    private boolean readOnly;

    private ThemeStore() {
        List<Setting> all = new ArrayList<>(List.of(accent, rounding, animationSpeed));
        for (Surface surface : List.of(panels, cards, tabBar)) all.addAll(surface.settings());
        settings = List.copyOf(all);
        for (Setting setting : settings) setting.onChange(GuiPalette::refresh); // the palette follows every theme change
        // Runs before any load, so defaults holds the construction values, not the saved ones;
        // applyProfile and shareable depend on this.
        defaults = profileSnapshot();
    }

    // Loads the file on the first call.
    public static ThemeStore get() {
        // Only the first call reads the file; later calls return at the loaded check.
        INSTANCE.load();
        return INSTANCE;
    }

    /** Every value, private ones included. */
    public JsonObject profileSnapshot() {
        JsonObject values = new JsonObject();
        for (Setting setting : settings) values.add(setting.id(), setting.serialize());
        return values;
    }

    /** A non-private value the profile lacks goes back to stock; a missing private one stays. */
    public void applyProfile(JsonObject values) {
        for (Setting setting : settings) {
            JsonElement value = values.get(setting.id());
            // For example, a profile without "gui_panels_opacity" puts panel opacity back to about
            // 0.92, while a missing "gui_panels_image_path" keeps the local file chosen here.
            if (value == null && !setting.isPrivate()) value = defaults.get(setting.id());
            if (value != null) setting.deserialize(value);
        }
    }

    /** What leaves this install: no private values, nothing still at stock. */
    public JsonObject shareable(JsonObject values) {
        JsonObject kept = new JsonObject();
        for (Setting setting : settings) {
            JsonElement value = values.get(setting.id());
            // A value equal to stock is dropped, so a rounding of 10 is left out of the shared
            // object.
            if (value != null && !setting.isPrivate() && !Setting.sameValue(value, defaults.get(setting.id()))) {
                kept.add(setting.id(), value.deepCopy());
            }
        }
        return kept;
    }

    public synchronized void load() {
        if (loaded) return;
        // Set before reading, so a failed read is not retried and save can run after a missing
        // file.
        loaded = true;
        Path path = configPath();
        // With no file the stock values stay; the first save creates it.
        if (!Files.isRegularFile(path)) return;
        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // A file without a version counts as 0 and is read.
            int version = root.has("version") ? root.get("version").getAsInt() : 0;
            if (version > CONFIG_VERSION) {
                readOnly = true;
                LOGGER.warn("[Vanta] Theme version {} is newer than supported {}; skipping load", version, CONFIG_VERSION);
                return;
            }
            // Unlike applyProfile, a key missing from the file leaves that setting at its current
            // value.
            JsonObject values = root.has("values") && root.get("values").isJsonObject() ? root.getAsJsonObject("values") : new JsonObject();
            for (Setting setting : settings) {
                if (values.has(setting.id())) setting.deserialize(values.get(setting.id()));
            }
        } catch (IOException | RuntimeException e) {
            // Blocks save so the unreadable file is not overwritten; values applied before the
            // failure stay in effect.
            readOnly = true;
            LOGGER.warn("[Vanta] Failed to load the theme; preserving the file", e);
        }
    }

    public synchronized void save() {
        if (readOnly || !loaded) return;
        JsonObject root = new JsonObject();
        root.addProperty("version", CONFIG_VERSION);
        root.add("values", profileSnapshot());
        Path path = configPath();
        try {
            // Written to a sibling .tmp file and moved over theme.json.
            ModuleConfigStore.write(path, root);
        } catch (IOException e) {
            LOGGER.warn("[Vanta] Failed to save the theme", e);
        }
    }

    private Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("anubis").resolve("theme.json");
    }
}
