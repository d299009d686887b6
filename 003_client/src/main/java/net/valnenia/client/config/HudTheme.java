package net.valnenia.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.valnenia.client.module.setting.NumberSetting;
import net.valnenia.client.module.setting.Setting;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared theme for the HUD elements: corner rounding plus one {@link Surface} per element,
 * persisted in {@code hud_theme.json}.
 */
@Environment(EnvType.CLIENT)
public final class HudTheme {

    private static final Logger LOGGER = LoggerFactory.getLogger("Vanta");
    private static final HudTheme INSTANCE = new HudTheme();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final int CONFIG_VERSION = 1;
    /** The exported payload's root key. */
    private static final String THEME_KEY = "anubisHudTheme";

    private static final int DEFAULT_COLOR = 0xFF16181D;
    private static final float DEFAULT_OPACITY = 0.85F;
    private static final float DEFAULT_IMAGE_OPACITY = 0.4F;
    /** Opacity for the row-style surfaces. */
    private static final float ROWS_OPACITY = 0.6F;

    /**
     * Default 8, range 0 to 16 in steps of 1.
     */
    public final NumberSetting rounding =
        new NumberSetting("Corner radius", 8.0F, 0.0F, 16.0F).step(1.0F);

    public final Surface infoBar = surface("hud_info_bar", "Info Bar");
    public final Surface coordinates = surface("hud_coordinates", "Coordinates", ROWS_OPACITY);
    public final Surface moduleList = surface("hud_module_list", "Module List", ROWS_OPACITY);
    public final Surface potions = surface("hud_potions", "Potions", ROWS_OPACITY);
    public final Surface regionMap = surface("hud_region_map", "Region Map");
    public final Surface antiVanish = surface("hud_anti_vanish", "Anti Vanish", ROWS_OPACITY);
    public final Surface staffList = surface("hud_staff_list", "Staff List", ROWS_OPACITY);
    public final Surface spotify = surface("hud_spotify", "Spotify");
    public final Surface hotkeys = surface("hud_hotkeys", "Hotkeys", ROWS_OPACITY);
    public final Surface radar = surface("hud_radar", "Radar", ROWS_OPACITY);
    public final Surface toasts = surface("hud_toasts", "Toggle Toasts");
    public final Surface targetCard = surface("hud_target_card", "Target HUD");
    public final Surface armorStatus = surface("hud_armor_status", "Armor HUD", ROWS_OPACITY);
    public final Surface itemCooldowns = surface("hud_item_cooldowns", "Cooldown", ROWS_OPACITY);

    /**
     * Every Surface field must be listed here: settings, snapshots, reset and load cover only
     * surfaces in this list. Its order is the order of the settings and of the saved keys.
     */
    private final List<Surface> surfaces = List.of(infoBar, coordinates, moduleList, potions,
        regionMap, antiVanish, staffList, spotify, hotkeys, radar, toasts, targetCard,
        armorStatus, itemCooldowns);
    private final List<Setting> settings;
    private final JsonObject defaults;

    private boolean loaded;
    private boolean readOnly;

    private HudTheme() {
        // rounding comes first, then each surface's settings in list order.
        List<Setting> all = new ArrayList<>(List.of(rounding));
        for (Surface surface : surfaces) all.addAll(surface.settings());
        settings = List.copyOf(all);
        // Captured in the constructor, before any load or import, so it holds this install's stock
        // values, private ones included. resetToDefaults(), applyProfile() and shareable() all
        // read it.
        defaults = snapshot(true);
    }

    private static Surface surface(String key, String label) {
        return surface(key, label, DEFAULT_OPACITY);
    }

    private static Surface surface(String key, String label, float opacity) {
        // Text panels use the surface baseline; rows pass ROWS_OPACITY.
        return new Surface(key, label, false, DEFAULT_COLOR, opacity, DEFAULT_IMAGE_OPACITY);
    }

    /**
     * The file is loaded on the first get(), not when the class loads.
     */
    public static HudTheme get() {
        INSTANCE.ensureLoaded();
        return INSTANCE;
    }

    public List<Surface> surfaces() {
        return surfaces;
    }

    /** Resolve a HUD element id to that element's surface, or null when it has none. */
    public Surface forElementId(String id) {
        // Element ids differ from the surface keys: potion_tracker maps to potions (key
        // hud_potions) and toggle_toasts to toasts. An unknown id gives null.
        if ("info_bar".equals(id)) return infoBar;
        if ("coordinates".equals(id)) return coordinates;
        if ("module_list".equals(id)) return moduleList;
        if ("potion_tracker".equals(id)) return potions;
        if ("region_map".equals(id)) return regionMap;
        if ("anti_vanish".equals(id)) return antiVanish;
        if ("staff_list".equals(id)) return staffList;
        if ("spotify".equals(id)) return spotify;
        if ("hotkeys".equals(id)) return hotkeys;
        if ("radar".equals(id)) return radar;
        if ("toggle_toasts".equals(id)) return toasts;
        if ("target_card".equals(id)) return targetCard;
        if ("armor_status".equals(id)) return armorStatus;
        if ("item_cooldowns".equals(id)) return itemCooldowns;
        return null;
    }

    public void resetToDefaults() {
        // Resets private values too. Nothing is saved here.
        apply(defaults, true);
    }

    /**
     * The pasteable form of the whole theme — every non-private value. No file write.
     */
    public String exportString() {
        JsonObject root = new JsonObject();
        // Private settings are left out of the export.
        root.add(THEME_KEY, snapshot(false));
        return root.toString();
    }

    /**
     * Applies a pasted {@link #exportString exported} theme. Private values are skipped.
     * Returns false on anything that is not such a payload; nothing is applied before the
     * shape is known.
     */
    public boolean importString(String text) {
        if (text == null || text.isBlank()) return false;
        // Malformed JSON or an unreadable value is reported as false, not thrown.
        try {
            JsonElement parsed = JsonParser.parseString(text.trim());
            // Only an object wrapped under THEME_KEY is accepted; a bare values object or a saved
            // file's root returns false.
            if (!parsed.isJsonObject() || !parsed.getAsJsonObject().has(THEME_KEY)) return false;
            JsonElement values = parsed.getAsJsonObject().get(THEME_KEY);
            if (!values.isJsonObject()) return false;
            // Keys the payload lacks keep their current value, unlike in applyProfile().
            apply(values.getAsJsonObject(), false);
            return true;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /** Every persisted value, for profile snapshots. */
    public JsonObject profileSnapshot() {
        return snapshot(true);
    }

    /**
     * Applies a profile's values. A non-private value the profile lacks falls back to this
     * install's stock value; a missing private value is left as it is.
     */
    public void applyProfile(JsonObject values) {
        for (Setting setting : settings) {
            JsonElement value = values.get(setting.id());
            // A profile without the rounding key puts the radius back to 8, while a missing
            // private key keeps its current value.
            if (value == null && !setting.isPrivate()) value = defaults.get(setting.id());
            if (value != null) setting.deserialize(value);
        }
    }

    /**
     * Reduces a values object to what is worth carrying in a shared profile:
     * private settings out, and anything still at stock dropped.
     */
    public JsonObject shareable(JsonObject values) {
        JsonObject kept = new JsonObject();
        for (Setting setting : settings) {
            JsonElement value = values.get(setting.id());
            if (value == null || setting.isPrivate()) continue;
            // Values equal to stock are dropped; applyProfile() restores them from defaults on the
            // receiving side.
            if (Setting.sameValue(value, defaults.get(setting.id()))) continue;
            // deepCopy keeps the result from sharing elements with the input object.
            kept.add(setting.id(), value.deepCopy());
        }
        return kept;
    }

    public synchronized void load() {
        if (loaded) return;
        // Marked loaded first, so the load happens once, even when it fails.
        loaded = true;

        Path path = configPath();
        if (!Files.isRegularFile(path)) return;

        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            int version = root.has("version") ? root.get("version").getAsInt() : 0;
            if (version > CONFIG_VERSION) {
                // Keeps save() from overwriting a file in a newer format.
                readOnly = true;
                LOGGER.warn("[Vanta] HUD theme version {} is newer than supported {}; skipping load",
                    version, CONFIG_VERSION);
                return;
            }
            if (root.has("values") && root.get("values").isJsonObject()) {
                // Private values are restored from the file too.
                apply(root.getAsJsonObject("values"), true);
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("[Vanta] Failed to load HUD theme; preserving the file", e);
            // The file is left as found for the rest of the session.
            readOnly = true;
        }
    }

    public synchronized void save() {
        // Before load() the settings still hold stock values; saving then would replace the file
        // with them.
        if (readOnly || !loaded) return;

        JsonObject root = new JsonObject();
        root.addProperty("version", CONFIG_VERSION);
        root.add("values", snapshot(true));

        Path path = configPath();
        try {
            Files.createDirectories(path.getParent());
            // Written to a sibling .tmp and moved into place, so a failed write leaves the
            // previous hud_theme.json intact; a non-atomic replace is the fallback.
            Path tmp = path.resolveSibling(path.getFileName().toString() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(tmp)) {
                GSON.toJson(root, writer);
            }
            try {
                Files.move(tmp, path,
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicFail) {
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            LOGGER.warn("[Vanta] Failed to save HUD theme", e);
        }
    }

    private JsonObject snapshot(boolean withPrivate) {
        JsonObject values = new JsonObject();
        for (Setting setting : settings) {
            if (!withPrivate && setting.isPrivate()) continue;
            values.add(setting.id(), setting.serialize());
        }
        return values;
    }

    private void apply(JsonObject values, boolean withPrivate) {
        for (Setting setting : settings) {
            // Reads as (!withPrivate && private) || missing: missing keys are never touched, and
            // private ones only when withPrivate is set.
            if (!withPrivate && setting.isPrivate() || !values.has(setting.id())) continue;
            setting.deserialize(values.get(setting.id()));
        }
    }

    private void ensureLoaded() {
        if (!loaded) load();
    }

    private Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("anubis").resolve("hud_theme.json");
    }
}
