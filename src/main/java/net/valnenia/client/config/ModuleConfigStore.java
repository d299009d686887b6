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
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.valnenia.client.module.ClientModule;
import net.valnenia.client.module.ModuleRegistry;
import net.valnenia.client.module.setting.Setting;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The saved state of every module in {@code anubis/modules.json}:
 * {@code {"version": 1, "activeProfile": name, "modules": {id: {"enabled", "settingsVersion", "settings": {id: value}}}}}.
 * {@link #init()} reads it once the modules are registered and then saves on every change. Entries of
 * modules not registered this run (an addon missing) are kept. A newer or broken file is left alone.
 * A profile's modules part is the same {@code {"modules": {...}}} shape, which is also what a profile
 * from before the section format was, so both apply alike.
 */
@Environment(EnvType.CLIENT)
public final class ModuleConfigStore {

    private static final Logger LOGGER = LoggerFactory.getLogger("Vanta");
    private static final ModuleConfigStore INSTANCE = new ModuleConfigStore();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final int CONFIG_VERSION = 1;

    // Every entry read or saved, so modules not registered this run keep theirs.
    private JsonObject saved = new JsonObject();
    private final Set<ClientModule> released = Collections.newSetFromMap(new IdentityHashMap<>());
    private String activeProfile;
    private boolean loaded;
    private boolean readOnly;
    private boolean applying;

    private ModuleConfigStore() {
    }

    public static ModuleConfigStore getInstance() {
        return INSTANCE;
    }

    /** The start: apply the saved state to the registered modules, then save whenever one changes. */
    public static void init() {
        INSTANCE.load();
        ClientModule.changeListener = INSTANCE::changed;
    }

    public synchronized String activeProfile() {
        return activeProfile;
    }

    public synchronized void setActiveProfile(String name) {
        activeProfile = name;
    }

    /** The live modules a profile may carry (not those kept out of configs), private values included. */
    public synchronized JsonObject snapshot() {
        JsonObject modules = new JsonObject();
        for (ClientModule module : ModuleRegistry.all()) {
            if (module.inConfigs() && !released.contains(module)) modules.add(module.id(), entry(module));
        }
        JsonObject root = new JsonObject();
        root.add("modules", modules);
        return root;
    }

    /**
     * Applies a profile's modules. A module it lists takes its values; a non-private setting it lacks goes back to
     * stock. Modules it doesn't list are untouched. False when no module took anything.
     */
    public synchronized boolean applyProfile(JsonObject profile) {
        JsonElement modules = profile.get("modules");
        if (modules == null || !modules.isJsonObject()) return false;
        boolean applied = false;
        applying = true;
        try {
            for (ClientModule module : ModuleRegistry.all()) {
                JsonElement entry = modules.getAsJsonObject().get(module.id());
                if (!module.inConfigs() || released.contains(module) || entry == null || !entry.isJsonObject()) continue;
                apply(module, entry.getAsJsonObject(), true);
                applied = true;
            }
        } finally {
            applying = false;
        }
        if (applied) save();
        return applied;
    }

    /** A modules part without private values and modules kept out of configs or unknown here; null if none is left. */
    public JsonObject shareable(JsonObject profile) {
        JsonElement modules = profile.get("modules");
        if (modules == null || !modules.isJsonObject()) return null;
        JsonObject kept = new JsonObject();
        for (Map.Entry<String, JsonElement> given : modules.getAsJsonObject().entrySet()) {
            ClientModule module = ModuleRegistry.resolve(given.getKey());
            if (module == null || !module.inConfigs() || !given.getValue().isJsonObject()) continue;
            JsonObject entry = given.getValue().getAsJsonObject().deepCopy();
            JsonElement settings = entry.get("settings");
            if (settings != null && settings.isJsonObject()) {
                for (Setting setting : module.settings()) {
                    if (setting.isPrivate()) settings.getAsJsonObject().remove(setting.id());
                }
            }
            kept.add(given.getKey(), entry);
        }
        if (kept.size() == 0) return null;
        JsonObject root = new JsonObject();
        root.add("modules", kept);
        return root;
    }

    /** Stops saving this module (it is being removed); the file keeps its entry as it is now. */
    public synchronized void release(ClientModule module) {
        if (loaded) saved.add(module.id(), entry(module));
        released.add(module);
    }

    public synchronized void load() {
        if (loaded) return;
        loaded = true;
        Path path = configPath();
        if (!Files.isRegularFile(path)) return;
        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            int version = root.has("version") ? root.get("version").getAsInt() : 0;
            if (version > CONFIG_VERSION) {
                readOnly = true;
                LOGGER.warn("[Vanta] Module config version {} is newer than supported {}; skipping load", version, CONFIG_VERSION);
                return;
            }
            JsonElement name = root.get("activeProfile");
            activeProfile = name != null && name.isJsonPrimitive() ? name.getAsString() : null;
            if (root.has("modules") && root.get("modules").isJsonObject()) saved = root.getAsJsonObject("modules");
            applying = true;
            try {
                for (ClientModule module : ModuleRegistry.all()) {
                    JsonElement entry = saved.get(module.id());
                    if (entry != null && entry.isJsonObject()) apply(module, entry.getAsJsonObject(), false);
                }
            } finally {
                applying = false;
            }
        } catch (IOException | RuntimeException e) {
            readOnly = true;
            LOGGER.warn("[Vanta] Failed to load module configs; preserving the file", e);
        }
    }

    public synchronized void save() {
        if (readOnly || !loaded) return;
        for (ClientModule module : ModuleRegistry.all()) {
            if (!released.contains(module)) saved.add(module.id(), entry(module));
        }
        JsonObject root = new JsonObject();
        root.addProperty("version", CONFIG_VERSION);
        if (activeProfile != null) root.addProperty("activeProfile", activeProfile);
        root.add("modules", saved);
        Path path = configPath();
        try {
            write(path, root);
        } catch (IOException e) {
            LOGGER.warn("[Vanta] Failed to save module configs", e);
        }
    }

    private Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("anubis").resolve("modules.json");
    }

    /** Writes the JSON beside the file, then moves it over, so a crash mid-write can't leave it truncated. */
    public static void write(Path path, JsonObject root) throws IOException {
        Files.createDirectories(path.getParent());
        Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
        try (Writer writer = Files.newBufferedWriter(tmp)) {
            GSON.toJson(root, writer);
        }
        try {
            Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException atomicFail) {
            Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private synchronized void changed(ClientModule module) {
        if (!applying && !released.contains(module)) save();
    }

    private static JsonObject entry(ClientModule module) {
        JsonObject entry = new JsonObject();
        if (module.persistEnabled()) entry.addProperty("enabled", module.isEnabled());
        if (module.settingsVersion() > 0) entry.addProperty("settingsVersion", module.settingsVersion());
        JsonObject settings = new JsonObject();
        for (Setting setting : module.settings()) settings.add(setting.id(), setting.serialize());
        entry.add("settings", settings);
        return entry;
    }

    // From the file a missing key keeps its value; from a profile a missing non-private one goes back to stock.
    private static void apply(ClientModule module, JsonObject entry, boolean fromProfile) {
        JsonObject settings = entry.has("settings") && entry.get("settings").isJsonObject()
                ? entry.getAsJsonObject("settings") : new JsonObject();
        for (Setting setting : module.settings()) {
            JsonElement value = settings.get(setting.id());
            try {
                if (value != null) setting.deserialize(value);
                else if (fromProfile && !setting.isPrivate()) setting.resetToDefault();
            } catch (RuntimeException e) {
                LOGGER.warn("[Vanta] Ignored a bad value for {} in {}", setting.id(), module.id(), e);
            }
        }
        int current = module.settingsVersion();
        JsonElement version = entry.get("settingsVersion");
        int savedVersion = version != null && version.isJsonPrimitive() ? version.getAsInt() : 0;
        if (current > 0 && savedVersion < current) module.migrateSettings(savedVersion);
        JsonElement enabled = entry.get("enabled");
        if (module.persistEnabled() && enabled != null && enabled.isJsonPrimitive()) module.setEnabled(enabled.getAsBoolean());
    }
}
