/*
 * Keeps each HUD element's placement in memory and mirrors it to a JSON file. getInstance reads
 * the file lazily, once, and any later call finds it already loaded. profileSnapshot hands a
 * layout out; applyProfile takes one in through shareable and writes it back. A file that fails to
 * parse, has a newer version or holds no elements object sets readOnly, after which save writes
 * nothing. Every instance method locks the singleton.
 */
package net.valnenia.client.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.valnenia.client.config.ModuleConfigStore;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Where each HUD element sits: element id to its placement object, kept in
 * {@code anubis/hud_layout.json} as {@code {"version": 1, "elements": {...}}}. A newer or broken
 * file is left alone and never saved over.
 */
@Environment(EnvType.CLIENT)
public final class HudLayoutStore {

    private static final Logger LOGGER = LoggerFactory.getLogger("Vanta");
    private static final HudLayoutStore INSTANCE = new HudLayoutStore();
    private static final int CONFIG_VERSION = 1;

    private JsonObject elements = new JsonObject();
    /**
     * Set before the file is read, so a load that fails is not retried on later getInstance calls.
     */
    private boolean loaded;
    private boolean readOnly;

    private HudLayoutStore() {
    }

    public static HudLayoutStore getInstance() {
        INSTANCE.load();
        return INSTANCE;
    }

    public synchronized JsonObject profileSnapshot() {
        JsonObject layout = new JsonObject();
        // Deep copy, so a caller editing the snapshot cannot reach the live layout; the version is
        // added only by save.
        layout.add("elements", elements.deepCopy());
        return layout;
    }

    // Replaces the whole layout; false (and nothing changed) when the layout isn't one.
    public synchronized boolean applyProfile(JsonObject layout) {
        JsonObject valid = shareable(layout);
        if (valid == null) return false;
        // valid is a fresh copy from shareable, so later edits to the caller's object do not leak
        // in.
        elements = valid.getAsJsonObject("elements");
        // When readOnly is set, the applied layout stays in memory only and the file on disk is
        // untouched.
        save();
        return true;
    }

    // A layout holds nothing private, so this is a checked copy; null when it isn't a layout.
    public static JsonObject shareable(JsonObject layout) {
        JsonElement given = layout.get("elements");
        if (given == null || !given.isJsonObject()) return null;
        JsonObject kept = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : given.getAsJsonObject().entrySet()) {
            // Entries whose value is not an object are dropped: {"a":{...},"b":3} keeps only "a".
            if (entry.getValue().isJsonObject()) kept.add(entry.getKey(), entry.getValue().deepCopy());
        }
        JsonObject copy = new JsonObject();
        copy.add("elements", kept);
        return copy;
    }

    public synchronized void load() {
        if (loaded) return;
        loaded = true;
        Path path = configPath();
        if (!Files.isRegularFile(path)) return;
        try (Reader reader = Files.newBufferedReader(path)) {
            // A top-level array or primitive throws here and is caught below as a
            // RuntimeException, making the store readOnly.
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // A file without a version counts as 0 and is accepted like version 1.
            int version = root.has("version") ? root.get("version").getAsInt() : 0;
            JsonObject valid = shareable(root);
            if (version > CONFIG_VERSION || valid == null) {
                readOnly = true;
                LOGGER.warn("[Vanta] HUD layout file is newer or not a layout; leaving it alone");
                return;
            }
            elements = valid.getAsJsonObject("elements");
        } catch (IOException | RuntimeException e) {
            readOnly = true;
            LOGGER.warn("[Vanta] Failed to load the HUD layout; preserving the file", e);
        }
    }

    public synchronized void save() {
        // The loaded check stops a save that runs before load from replacing the file with an
        // empty layout.
        if (readOnly || !loaded) return;
        JsonObject root = profileSnapshot();
        root.addProperty("version", CONFIG_VERSION);
        Path path = configPath();
        try {
            ModuleConfigStore.write(path, root);
        } catch (IOException e) {
            LOGGER.warn("[Vanta] Failed to save the HUD layout", e);
        }
    }

    private Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("anubis").resolve("hud_layout.json");
    }
}
