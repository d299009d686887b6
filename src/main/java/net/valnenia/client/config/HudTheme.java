/*
 * Holds every HUD appearance setting in one singleton and moves those values between memory, a
 * JSON file, share strings and profiles. The constructor gathers rounding, font and each Surface's
 * settings into one flat list, then snapshots their stock values as defaults before anything
 * loads. Every path in or out goes through that list by setting id: snapshot serializes it, apply
 * and applyProfile deserialize into it, and shareable compares it with defaults. get() loads the
 * file on first use, and save writes a version 1 wrapper around a full snapshot through a temp
 * file. A newer or unreadable file sets readOnly, so it is never overwritten.
 */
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

import net.valnenia.client.imgui.UiFont;
import net.valnenia.client.module.setting.ModeSetting;
import net.valnenia.client.module.setting.NumberSetting;
import net.valnenia.client.module.setting.Setting;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The HUD theme: how every HUD element reads. Every element has its own {@link Surface}, and all of them share the
 * {@link #font} and the {@link #rounding corner radius}. Saved on its own in {@code anubis/hud_theme.json}, with
 * raw-JSON export/import under the {@code anubisHudTheme} key.
 *
 * <p>Reset and import replace the values in place rather than the surface objects.
 */
@Environment(EnvType.CLIENT)
public final class HudTheme {

    private static final Logger LOGGER = LoggerFactory.getLogger("Anubis");

    /**
     * INSTANCE is built before GSON is assigned, so the constructor must not use GSON. The int,
     * float and String constants below are compile-time constants and are already in place when it
     * runs.
     */
    private static final HudTheme INSTANCE = new HudTheme();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /** This is the only format we write. Files without a version are read as older ones. */
    private static final int CONFIG_VERSION = 1;
    private static final String THEME_KEY = "anubisHudTheme";

    private static final int DEFAULT_COLOR = 0xFF16181D;
    private static final float DEFAULT_OPACITY = 0.85f;
    private static final float DEFAULT_IMAGE_OPACITY = 0.4f;
    /** The dense status lists. A touch more see-through as the default so a solid panel doesn't feel heavy. */
    private static final float ROWS_OPACITY = 0.6f;

    // global layout + type shared by every surface.
    /** The corner radius every surface shares. */
    public final NumberSetting rounding =
            new NumberSetting("Corner radius", 8f, 0f, 16f).step(1f);
    /** The font every HUD element draws its text in. Defaults to Geist. */
    public final ModeSetting font = new ModeSetting("Font", UiFont.GEIST.label, UiFont.labels());

    /**
     * Uses DEFAULT_OPACITY, 0.85, while the surfaces given ROWS_OPACITY start at 0.6. Every
     * surface shares DEFAULT_COLOR and an image opacity of 0.4.
     */
    public final Surface infoBar = surface("hud_info_bar", "Info Bar");
    /** Coordinates: a status rail, see-through by default. */
    public final Surface coordinates = surface("hud_coordinates", "Coordinates", ROWS_OPACITY);
    /** The enabled-module list: a dense status list, see-through by default. */
    public final Surface moduleList = surface("hud_module_list", "Module List", ROWS_OPACITY);
    /** Potions: a dense status rail, see-through by default. */
    public final Surface potions = surface("hud_potions", "Potions", ROWS_OPACITY);
    public final Surface regionMap = surface("hud_region_map", "Region Map");
    public final Surface antiVanish = surface("hud_anti_vanish", "Anti Vanish", ROWS_OPACITY);
    public final Surface staffList = surface("hud_staff_list", "Staff List", ROWS_OPACITY);
    public final Surface spotify = surface("hud_spotify", "Spotify");
    /** The hotkeys pill: long bind text, more see-through by default. */
    public final Surface hotkeys = surface("hud_hotkeys", "Hotkeys", ROWS_OPACITY);
    /** The radar rail, see-through by default. */
    public final Surface radar = surface("hud_radar", "Radar", ROWS_OPACITY);
    /** The card shown on a module toggle. */
    public final Surface toasts = surface("hud_toasts", "Toggle Toasts");
    /** The target card. */
    public final Surface targetCard = surface("hud_target_card", "Target HUD");
    /** The armour status card, see-through by default. */
    public final Surface armorStatus = surface("hud_armor_status", "Armor HUD", ROWS_OPACITY);
    /** The item cooldowns pill, see-through by default. */
    public final Surface itemCooldowns = surface("hud_item_cooldowns", "Cooldown", ROWS_OPACITY);

    /**
     * Field initializers run top to bottom, so every surface named here must be declared above
     * this line. One declared below would still be null, and List.of throws on a null element.
     * This order is also the order of the surfaces' settings in settings and in every snapshot.
     */
    private final List<Surface> surfaces = List.of(
            infoBar, coordinates, moduleList, potions, regionMap, antiVanish, staffList, spotify,
            hotkeys, radar, toasts, targetCard, armorStatus, itemCooldowns);

    private final List<Setting> settings;
    /** Every stock value, written down when the theme is built - reset and sharing both diff against it. */
    private final JsonObject defaults;

    private boolean loaded;
    // A file too new for us, or one that failed to load, is left exactly in place and never saved over.
    private boolean readOnly;

    private HudTheme() {
        // rounding and font come first, then each surface's settings in surfaces order. The copy
        // fixes the list so it cannot change afterwards.
        List<Setting> all = new ArrayList<>(List.of(rounding, font));
        for (Surface surface : surfaces) {
            all.addAll(surface.settings());
        }
        this.settings = List.copyOf(all);
        // snapshot the stock values before anything is loaded: reset restores these, and sharing
        // measures every value against them.
        this.defaults = snapshot(true);
    }

    private static Surface surface(String key, String label) {
        return surface(key, label, DEFAULT_OPACITY);
    }

    /** A surface whose default opacity differs from the rest. */
    private static Surface surface(String key, String label, float opacity) {
        // The key and label come from the caller, the colour and image opacity are the same for
        // every surface, and the false is passed through unchanged.
        return new Surface(key, label, false, DEFAULT_COLOR, opacity, DEFAULT_IMAGE_OPACITY);
    }

    /**
     * Any caller that goes through get() sees the file's values, since the first call reads the
     * file.
     */
    public static HudTheme get() {
        INSTANCE.ensureLoaded();
        return INSTANCE;
    }

    public List<Surface> surfaces() {
        return surfaces;
    }

    /**
     * The surface a HUD element draws with, by its element id, or {@code null} for an unknown id. Keyed on the
     * stable id rather than the {@link #surfaces()} order.
     */
    public Surface forElementId(String id) {
        // The element ids differ from the surface keys: for example, "potion_tracker" gives
        // potions and "toggle_toasts" gives toasts. A new surface therefore needs a line here as
        // well as an entry in surfaces.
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

    /** Restores every surface to the shipped defaults - the values, in place. */
    public void resetToDefaults() {
        // defaults holds every setting, private ones included, so every value is restored. Nothing
        // here writes the file, so the reset lasts only until a save.
        apply(defaults, true);
    }

    /** The theme as an {@code {"anubisHudTheme": {...}}} blob, without private settings. */
    public String exportString() {
        JsonObject root = new JsonObject();
        // snapshot(false) leaves private settings out, and toString gives compact JSON rather than
        // the pretty form used in the file.
        root.add(THEME_KEY, snapshot(false));
        return root.toString();
    }

    /**
     * Loads a theme from a pasted blob. Only known, non-private settings present in it are applied. Returns whether
     * the text held a theme blob.
     */
    public boolean importString(String text) {
        // Null, empty or whitespace-only text is rejected before any parsing.
        if (text == null || text.isBlank()) return false;
        try {
            // A parse error is a RuntimeException, caught below, so malformed text returns false
            // instead of throwing.
            JsonElement parsed = JsonParser.parseString(text.trim());
            if (!parsed.isJsonObject() || !parsed.getAsJsonObject().has(THEME_KEY)) return false;
            JsonElement values = parsed.getAsJsonObject().get(THEME_KEY);
            if (!values.isJsonObject()) return false;
            // withPrivate is false, so a blob never changes private settings even if it carries
            // their ids. Keys the blob lacks keep their current values.
            apply(values.getAsJsonObject(), false);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Every value, private ones included, for a profile. */
    public JsonObject profileSnapshot() {
        return snapshot(true);
    }

    /**
     * Loads a profile's snapshot. A non-private key the snapshot lacks resets to what it shipped with instead of
     * keeping whatever was live before.
     */
    public void applyProfile(JsonObject values) {
        for (Setting setting : settings) {
            JsonElement value = values.get(setting.id());
            // Private settings have no fallback, so a snapshot without one leaves it as it was.
            // For example, a snapshot holding only rounding = 4 sets rounding to 4 and puts font
            // and every non-private surface setting back to stock.
            if (value == null && !setting.isPrivate()) value = defaults.get(setting.id());
            if (value != null) setting.deserialize(value);
        }
    }

    /**
     * The part of a snapshot that actually changes anything, for a share code: values equal to the stock ones are
     * left out, and so are private settings.
     */
    public JsonObject shareable(JsonObject values) {
        JsonObject kept = new JsonObject();
        for (Setting setting : settings) {
            JsonElement value = values.get(setting.id());
            // A value that Setting.sameValue finds equal to the stock one is dropped, so a theme
            // changed only in rounding shares a one-key object.
            if (value != null && !setting.isPrivate() && !Setting.sameValue(value, defaults.get(setting.id()))) {
                // deepCopy keeps the result apart from the snapshot passed in, so later edits to
                // either do not touch the other.
                kept.add(setting.id(), value.deepCopy());
            }
        }
        return kept;
    }

    /** A config written by a newer build is left on disk as it is - a downgrade must not erase values only that file holds. */
    public synchronized void load() {
        if (loaded) return;
        // Marked loaded before reading, so a failed read is not retried. save's loaded check then
        // passes even after a failure, and readOnly is what blocks it.
        loaded = true;
        Path path = configPath();
        // With no file, the stock values stay and readOnly remains false, so the first save
        // creates the file.
        if (!Files.isRegularFile(path)) return;
        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // a file that never had a version field is version 0: everything it holds still applies.
            int version = root.has("version") ? root.get("version").getAsInt() : 0;
            if (version > CONFIG_VERSION) {
                readOnly = true;
                LOGGER.warn("[Anubis] HUD theme version {} is newer than supported {}; skipping load", version, CONFIG_VERSION);
                return;
            }
            if (root.has("values") && root.get("values").isJsonObject()) {
                // withPrivate is true, so the file restores private settings too. Keys missing
                // from the file keep their stock values.
                apply(root.getAsJsonObject("values"), true);
            }
        } catch (IOException | RuntimeException e) {
            // a broken file stays exactly as found.
            readOnly = true;
            LOGGER.warn("[Anubis] Failed to load HUD theme; preserving the file", e);
        }
    }

    public synchronized void save() {
        // The loaded check stops a save that runs before the file was read from writing stock
        // values over it.
        if (readOnly || !loaded) return;
        JsonObject root = new JsonObject();
        root.addProperty("version", CONFIG_VERSION);
        // The file holds every setting, private ones included, wrapped as version plus values,
        // which is the same shape load reads back.
        root.add("values", snapshot(true));

        Path path = configPath();
        try {
            Files.createDirectories(path.getParent());
            // Written to hud_theme.json.tmp first and then moved over the file: atomically where
            // the file system allows, otherwise with a plain replacing move.
            Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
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
            // A failed save is only logged, and memory keeps the values.
            LOGGER.warn("[Anubis] Failed to save HUD theme", e);
        }
    }

    private JsonObject snapshot(boolean withPrivate) {
        JsonObject values = new JsonObject();
        for (Setting setting : settings) {
            if (withPrivate || !setting.isPrivate()) {
                values.add(setting.id(), setting.serialize());
            }
        }
        return values;
    }

    /** Applies every key the source actually holds - a key it lacks keeps the value it already has. */
    private void apply(JsonObject values, boolean withPrivate) {
        for (Setting setting : settings) {
            // Private settings are skipped unless the caller asks for them, which load and reset
            // do and import does not.
            if (!withPrivate && setting.isPrivate()) continue;
            // deserialize receives whatever JSON the key holds. Any RuntimeException it throws
            // reaches the caller, and importString and load both catch it.
            if (values.has(setting.id())) setting.deserialize(values.get(setting.id()));
        }
    }

    private void ensureLoaded() {
        if (!loaded) load();
    }

    private Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("anubis").resolve("hud_theme.json");
    }
}
