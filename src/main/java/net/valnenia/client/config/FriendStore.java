/*
 * Keeps a case-insensitive set of usernames in memory and mirrors it to a JSON file. Every public
 * method is synchronized and first calls ensureLoaded, so the file is read lazily, once, on first
 * touch. add, remove and replaceAll then call save, which writes the whole list to a temp file and
 * moves it over the real one. Names are checked against VALID_NAME on load, add and import alike,
 * so the map never holds an invalid name. A file that is too new or fails to parse sets readOnly,
 * and after that changes live only in memory.
 */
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
 * The one friend list every module shares. Storage is a JSON object holding a version and a {@code friends} array of
 * usernames in the config directory as {@code anubis/friends.json}, and it saves straight away on every change.
 *
 * <p>Lookups are case-insensitive, but the names you add are written down exactly as typed.
 *
 * <p>{@link #replaceAll} mutates in place, so every surface reading through
 * {@link #isFriend} updates immediately.
 */
@Environment(EnvType.CLIENT)
public final class FriendStore {

    private static final Logger LOGGER = LoggerFactory.getLogger("Anubis");

    /**
     * INSTANCE is built before GSON and VALID_NAME are assigned, so the constructor must not touch
     * either of them.
     */
    private static final FriendStore INSTANCE = new FriendStore();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /** This is the only format we write. Files without a version are read as older ones. */
    private static final int CONFIG_VERSION = 1;
    /** A Minecraft username: 1-16 letters, digits and underscores, optionally after a leading {@code .} or {@code *}. */
    private static final Pattern VALID_NAME = Pattern.compile("[.*]?[A-Za-z0-9_]{1,16}");

    // lowercased username as the key so lookups ignore case, the name as typed as the value. The file is
    // read the first time it's touched.
    private final Map<String, String> friends = new LinkedHashMap<>();
    /**
     * Set at the start of load, before the file is read, so a failed read is not tried again on
     * later calls.
     */
    private boolean loaded;
    // A file too new for us, or one that failed to load, is left exactly in place and never saved over.
    private boolean readOnly;

    private FriendStore() {
    }

    public static FriendStore getInstance() {
        return INSTANCE;
    }

    /** Whether {@code name} is a valid username for the list. */
    public static boolean isValidName(String name) {
        // matches() needs the whole string to fit. "_Steve" and "*Bob" pass, while "Steve " with
        // its trailing space, an empty string or a 17-character name fail.
        return name != null && VALID_NAME.matcher(name).matches();
    }

    /** Whether {@code name} is on the list, a case-insensitive match. A null name never is. */
    public synchronized boolean isFriend(String name) {
        ensureLoaded();
        // Unlike add, this does not trim the name, so " Steve" is not found even when "Steve" is
        // listed.
        // Locale.ROOT keeps the case folding independent of the system language.
        return name != null && friends.containsKey(name.toLowerCase(Locale.ROOT));
    }

    /** The whole list in insertion order, as a snapshot that won't shift under a caller. */
    public synchronized List<String> all() {
        ensureLoaded();
        // List.copyOf returns an unmodifiable copy, so callers can neither change the store
        // through it nor see later changes.
        return List.copyOf(friends.values());
    }

    /** Adds {@code name} if it's valid and not already listed, and saves. */
    public synchronized boolean add(String name) {
        ensureLoaded();
        // A null name becomes empty, which fails validation.
        String trimmed = name == null ? "" : name.trim();
        if (!isValidName(trimmed)) return false;
        // putIfAbsent returns the existing value on a duplicate, so the first spelling is kept.
        // After add(" Steve ") stores "Steve" under "steve", add("STEVE") returns false, changes
        // nothing and does not save.
        if (friends.putIfAbsent(trimmed.toLowerCase(Locale.ROOT), trimmed) != null) return false;
        save();
        return true;
    }

    /** Removes {@code name} from the list, matched ignoring case, and saves if it was there. */
    public synchronized boolean remove(String name) {
        ensureLoaded();
        // A null name, or one not in the map, returns false without writing the file.
        if (name == null || friends.remove(name.toLowerCase(Locale.ROOT)) == null) {
            return false;
        }
        save();
        return true;
    }

    /** Swaps in a whole new list and saves it - for an import. Invalid and repeated names are dropped, first one wins. */
    public synchronized void replaceAll(Collection<String> names) {
        ensureLoaded();
        // The old list is cleared first, so an import of only invalid names leaves the list empty
        // and saves it that way.
        friends.clear();
        for (String name : names) {
            String trimmed = name == null ? "" : name.trim();
            if (!isValidName(trimmed)) continue;
            // Keys are lowercased, so importing ["Alex", "alex"] keeps only "Alex".
            friends.putIfAbsent(trimmed.toLowerCase(Locale.ROOT), trimmed);
        }
        save();
    }

    /** A config written by a newer build is left on disk as it is - a downgrade must not erase names only that file holds. */
    public synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        friends.clear();
        Path path = configPath();
        // With no file, the list starts empty and readOnly stays false, so the first save creates
        // the file.
        if (!Files.isRegularFile(path)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(path)) {
            // getAsJsonObject throws for anything but a JSON object, and the catch below turns
            // that into the read-only path.
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // no version field is read as version 0.
            int version = root.has("version") ? root.get("version").getAsInt() : 0;
            if (version > CONFIG_VERSION) {
                // Keeps save() from overwriting a file in a newer format.
                readOnly = true;
                LOGGER.warn("[Anubis] Friend list version {} is newer than supported {}; skipping load", version, CONFIG_VERSION);
                return;
            }
            if (!root.has("friends") || !root.get("friends").isJsonArray()) {
                return;
            }
            for (JsonElement entry : root.getAsJsonArray("friends")) {
                // Objects, arrays and nulls inside the array are skipped. A primitive such as a
                // number is read as its text and kept only if it passes VALID_NAME.
                if (!entry.isJsonPrimitive()) {
                    continue;
                }
                String name = entry.getAsString().trim();
                if (isValidName(name)) {
                    friends.putIfAbsent(name.toLowerCase(Locale.ROOT), name);
                }
            }
        } catch (IOException | RuntimeException e) {
            // A broken file stays exactly as found: a save here would overwrite it.
            // Entries read before the failure are dropped, so the session starts empty rather than
            // partial.
            friends.clear();
            readOnly = true;
            LOGGER.warn("[Anubis] Failed to load friend list; preserving the file", e);
        }
    }

    /** Writes the current list to disk through a temp file. Called from every mutating method. */
    public synchronized void save() {
        // While readOnly is set, changes stay in memory and the file on disk is never touched.
        if (readOnly) {
            return;
        }
        JsonObject root = new JsonObject();
        root.addProperty("version", CONFIG_VERSION);
        JsonArray list = new JsonArray();
        for (String name : friends.values()) {
            list.add(name);
        }
        root.add("friends", list);

        Path path = configPath();
        try {
            Files.createDirectories(path.getParent());
            // The JSON goes to friends.json.tmp first, so a crash mid-write leaves the old file
            // whole.
            Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(tmp)) {
                GSON.toJson(root, writer);
            }
            try {
                // ATOMIC_MOVE makes the swap all-or-nothing where the file system supports it. If
                // that move fails, a plain move is tried, which still replaces the file but
                // without that guarantee.
                Files.move(tmp, path,
                        StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicFail) {
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            // A failed save is only logged. The in-memory list keeps the change, and the next
            // mutation tries to save again.
            LOGGER.warn("[Anubis] Failed to save friend list", e);
        }
    }

    private void ensureLoaded() {
        if (!loaded) {
            load();
        }
    }

    private Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("anubis").resolve("friends.json");
    }
}
