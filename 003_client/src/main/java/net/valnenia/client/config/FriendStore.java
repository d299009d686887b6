package net.valnenia.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The store for the friend list, kept in its own {@code friends.json}.
 * <p>
 * {@link #replaceAll} mutates in place, so every surface reading through
 * {@link #isFriend} updates immediately.
 * </p><p>
 * An unreadable file is preserved rather than overwritten.
 * </p>
 */
@Environment(EnvType.CLIENT)
public final class FriendStore {

    private static final Logger LOGGER = LoggerFactory.getLogger("Vanta");
    private static final FriendStore INSTANCE = new FriendStore();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final int CONFIG_VERSION = 1;

    /** The username shape: optional {@code .} or {@code *} prefix plus a name part. */
    private static final Pattern VALID_NAME = Pattern.compile("[.*]?[A-Za-z0-9_]{1,16}");

    /** Friends keyed by lower-cased name, in insertion order — list order is save order. */
    private final Map<String, String> friends = new LinkedHashMap<>();

    private boolean loaded;
    /**
     * Set when the file is newer than supported or unreadable. From then on save() writes nothing,
     * and edits last only for this session.
     */
    private boolean readOnly;

    private FriendStore() {}

    public static FriendStore getInstance() {
        return INSTANCE;
    }

    /** True for the characters and shape a username can have. */
    public static boolean isValidName(String name) {
        return name != null && VALID_NAME.matcher(name).matches();
    }

    public synchronized boolean isFriend(String name) {
        ensureLoaded();
        // Locale.ROOT keeps the case folding independent of the system language.
        return name != null && friends.containsKey(name.toLowerCase(Locale.ROOT));
    }

    /** Friends in list order, case preserved. */
    public synchronized List<String> all() {
        ensureLoaded();
        return List.copyOf(friends.values());
    }

    /** Adds one name. Returns false when it is invalid or already friended (case-folded). */
    public synchronized boolean add(String name) {
        ensureLoaded();
        // A null name becomes empty, which fails validation.
        String trimmed = name == null ? "" : name.trim();
        if (!isValidName(trimmed)) return false;
        // The first casing stays: after adding Steve, adding steve returns false and the list
        // still shows Steve.
        if (friends.putIfAbsent(trimmed.toLowerCase(Locale.ROOT), trimmed) != null) return false;
        save();
        return true;
    }

    /** Removes one name, ignoring case. Returns false when it was not a friend. */
    public synchronized boolean remove(String name) {
        ensureLoaded();
        if (name != null && friends.remove(name.toLowerCase(Locale.ROOT)) != null) {
            save();
            return true;
        }
        return false;
    }

    /** Replaces the whole list in place. Invalid names are dropped; duplicates keep their first-seen casing. */
    public synchronized void replaceAll(Collection<String> names) {
        ensureLoaded();
        // Cleared before validating, so an empty or all-invalid collection leaves an empty list,
        // which is then saved.
        friends.clear();
        for (String name : names) {
            String trimmed = name == null ? "" : name.trim();
            if (isValidName(trimmed)) friends.putIfAbsent(trimmed.toLowerCase(Locale.ROOT), trimmed);
        }
        save();
    }

    public synchronized void load() {
        if (loaded) return;
        // Marked loaded before reading, so a failed or skipped load is not retried on every call.
        loaded = true;
        friends.clear();

        Path path = configPath();
        // No file means an empty list that stays writable; the first save creates it.
        if (!Files.isRegularFile(path)) return;

        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // A file without a version is read as version 0 and loaded in the current format.
            int version = root.has("version") ? root.get("version").getAsInt() : 0;
            if (version > CONFIG_VERSION) {
                // Keeps save() from overwriting a file in a newer format.
                readOnly = true;
                LOGGER.warn("[Vanta] Friend list version {} is newer than supported {}; skipping load",
                    version, CONFIG_VERSION);
                return;
            }
            if (!root.has("friends") || !root.get("friends").isJsonArray()) return;
            for (JsonElement element : root.getAsJsonArray("friends")) {
                if (!element.isJsonPrimitive()) continue;
                // Non-primitive entries are skipped; names are trimmed and validated as on add().
                String name = element.getAsString().trim();
                if (isValidName(name)) friends.putIfAbsent(name.toLowerCase(Locale.ROOT), name);
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("[Vanta] Failed to load friend list; preserving the file", e);
            // Entries read before the failure are dropped, so the session starts empty rather than
            // partial.
            friends.clear();
            readOnly = true;
        }
    }

    public synchronized void save() {
        if (readOnly) return;

        JsonObject root = new JsonObject();
        root.addProperty("version", CONFIG_VERSION);
        JsonArray list = new JsonArray();
        for (String name : friends.values()) list.add(name);
        root.add("friends", list);

        Path path = configPath();
        try {
            Files.createDirectories(path.getParent());
            // Written to a sibling .tmp first and moved over the real file, so a failed write
            // leaves the old friends.json intact.
            Path tmp = path.resolveSibling(path.getFileName().toString() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(tmp)) {
                GSON.toJson(root, writer);
            }
            try {
                Files.move(tmp, path,
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicFail) {
                // Any failure of the atomic move falls back to a plain replacing move.
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            LOGGER.warn("[Vanta] Failed to save friend list", e);
        }
    }

    private void ensureLoaded() {
        if (!loaded) load();
    }

    private Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("anubis").resolve("friends.json");
    }
}
