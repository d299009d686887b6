package net.valnenia.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.valnenia.client.gui.HudLayoutStore;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// A profile is one JSON file holding any of the parts (modules, HUD layout + theme, theme and
// friends) plus the servers it auto-loads on. Each part is optional: a missing part leaves that
// part untouched on load.
//
// Disk layout:
//   {configDir}/anubis/profiles/<Name>.json   one profile
//   {configDir}/anubis/profiles/.format2      marker: old profiles were moved to format 2
@Environment(EnvType.CLIENT)
public final class ConfigProfiles {

    private static final Logger LOGGER = LoggerFactory.getLogger("Vanta");
    private static final ConfigProfiles INSTANCE = new ConfigProfiles();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // The one rule: Unicode letters and digits plus space and the _ - ( ) marks, up to 32 chars.
    private static final Pattern VALID_NAME = Pattern.compile("[\\p{L}\\p{Nd} _()-]{1,32}");
    // A trailing "(n)" run from the importer's collision suffixing — stripped so repeated imports
    // of the same file collide into (2), (3), ... rather than ever-longer nested names.
    private static final Pattern NUMBERED = Pattern.compile("(.+) \\(\\d{1,3}\\)");
    // Windows refuses these stems as file names, so they can't back a profile.
    private static final Set<String> RESERVED = Set.of("con", "prn", "aux", "nul",
            "com1", "com2", "com3", "com4", "com5", "com6", "com7", "com8", "com9",
            "lpt1", "lpt2", "lpt3", "lpt4", "lpt5", "lpt6", "lpt7", "lpt8", "lpt9");
    private static final String EXTENSION = ".json";
    private static final String FORMAT_KEY = "anubisProfile";
    private static final int FORMAT = 2;
    private static final int OLDEST_FORMAT = 2;
    public static final String TOO_OLD = "Made by an old Vanta - old configs no longer work";
    // Written once the old configs have been translated; its presence skips the upgrade pass on
    // every later start.
    private static final String UPGRADED_MARKER = ".format2";
    private static final int MAX_NAME = 32;
    private static final int MAX_FRIENDS = 1000;
    private static final long MAX_LOCAL_BYTES = 32L * 1024L * 1024L;
    // Most auto-load servers a profile can list.
    public static final int MAX_SERVERS = 16;
    public static final String NAME_RULE = "Use 1-32 letters, digits, spaces, _ - ( )";

    // The profile backups are written to. Fixed, so there is only one backup and each write
    // replaces the last.
    public static final String BACKUP_NAME = "Auto backup";

    private final ModuleConfigStore store;

    @Environment(EnvType.CLIENT)
    public enum Part {
        MODULES("modules", "Modules"),
        HUD("hud", "HUD"),
        THEME("theme", "Theme"),
        // Unlike the other parts this is a plain array of names, and applying it replaces the
        // friend list outright.
        FRIENDS("friends", "Friends");

        public final String key;
        public final String label;

        Part(String key, String label) {
            this.key = key;
            this.label = label;
        }
    }

    // A profile's summary, read from the file itself.
    @Environment(EnvType.CLIENT)
    public record Profile(String name, Set<Part> parts, List<String> servers, boolean broken) {
    }

    // Per-profile parse cache: a file that hasn't changed reuses its last summary. Keyed by name;
    // pruned to the names on disk so it cannot grow without bound as profiles are deleted/renamed.
    @Environment(EnvType.CLIENT)
    private record Header(FileTime modified, long size, Profile profile) {
    }

    // A profile that matched a joined server: its best score and the host length of that entry.
    @Environment(EnvType.CLIENT)
    private record Match(String name, int score, int length) {
    }

    /**
     * Only scan() touches this, and it is reached solely through synchronized public methods, so
     * the instance lock guards it.
     */
    private final Map<String, Header> headers = new HashMap<>();

    /**
     * null means rescan on the next list(). write(), rename(), delete() and refresh() reset it.
     */
    private List<Profile> cached;
    private boolean upgradeChecked;

    private ConfigProfiles() {
        this(ModuleConfigStore.getInstance());
    }

    private ConfigProfiles(ModuleConfigStore store) {
        this.store = store;
    }

    public static ConfigProfiles getInstance() {
        return INSTANCE;
    }

    // Name validity — usable standalone so callers can check a draft without the file system.
    public static boolean isValidName(String name) {
        // The trim check rejects leading or trailing spaces that the pattern would otherwise
        // allow. RESERVED is matched against the whole name only, so "con (2)" passes. The 32
        // limit counts code points, one per matched letter.
        return name != null && name.equals(name.trim()) && VALID_NAME.matcher(name).matches()
                && !RESERVED.contains(name.toLowerCase(Locale.ROOT));
    }

    // Absolute and normalized so file() can compare it against a profile path's parent.
    public Path directory() {
        // This is resolved afresh on every call, not cached.
        return FabricLoader.getInstance().getConfigDir().resolve("anubis").resolve("profiles").toAbsolutePath().normalize();
    }

    // ----- Discovery -------------------------------------------------------

    // Every profile on disk, name-sorted.
    public synchronized List<Profile> list() {
        if (cached == null) {
            cached = scan();
        }
        return cached;
    }

    // Force the next list() to re-read the directory (e.g. after files were changed by hand).
    public synchronized void refresh() {
        cached = null;
    }

    // Exact (but case-insensitive) profile lookup.
    public synchronized Profile find(String name) {
        if (name == null) {
            return null;
        }
        for (Profile profile : list()) {
            if (profile.name().equalsIgnoreCase(name)) {
                return profile;
            }
        }
        return null;
    }

    // ----- CRUD ------------------------------------------------------------

    // Snapshot the live modules as a new profile and make it the active one.
    public synchronized String create(String name) throws ProfileException {
        // A null name counts as empty, and so as invalid.
        String wanted = name == null ? "" : name.trim();
        if (!isValidName(wanted)) {
            throw new ProfileException(NAME_RULE);
        }
        Profile existing = find(wanted);
        if (existing != null) {
            throw new ProfileException(existing.name() + " already exists - use its Save button");
        }
        // Also treat a file on disk that the listing doesn't know as taken — otherwise write()
        // below silently clobbers it.
        if (Files.exists(file(wanted))) {
            // Clearing the cache makes the next list() rescan and pick that file up.
            cached = null;
            throw new ProfileException(wanted + " already exists - use its Save button");
        }

        Contents contents = new Contents();
        contents.data.put(Part.MODULES, capture(Part.MODULES));
        write(wanted, contents);
        activate(wanted);
        return wanted;
    }

    // Overwrite a profile with the current live state — every part the profile already carries,
    // so a save never silently grows or sheds scope. Keeps the profile's server list.
    public synchronized Set<Part> save(String name) throws ProfileException {
        Profile profile = require(name);
        Contents contents = read(profile.name());
        // A file whose sections parse() dropped entirely, because they were unknown or
        // wrong-typed, is saved as modules only. Otherwise an empty profile would be written, and
        // list() would flag it broken. read() carried the servers, so write() keeps them.
        Set<Part> parts = contents.data.isEmpty() ? EnumSet.of(Part.MODULES)
                : EnumSet.copyOf(contents.data.keySet());
        for (Part part : parts) {
            contents.data.put(part, capture(part));
        }
        write(profile.name(), contents);
        activate(profile.name());
        return Collections.unmodifiableSet(parts);
    }

    // Apply only the parts present in the file; absent parts are untouched. Returns what applied.
    public synchronized Set<Part> load(String name) throws ProfileException {
        Profile profile = require(name);
        Contents contents = read(profile.name());
        Set<Part> applied = EnumSet.noneOf(Part.class);
        for (Map.Entry<Part, JsonElement> entry : contents.data.entrySet()) {
            if (apply(entry.getKey(), entry.getValue())) {
                applied.add(entry.getKey());
            }
        }
        // Parts are applied one at a time with no rollback, so a failed part leaves the earlier
        // ones in place. The active profile changes only when at least one part took effect.
        if (applied.isEmpty()) {
            throw new ProfileException("Nothing in " + profile.name() + " could be applied");
        }
        activate(profile.name());
        return Collections.unmodifiableSet(applied);
    }

    // Delete the file; if it was the active profile, there is no active profile afterwards.
    public synchronized void delete(String name) throws ProfileException {
        Profile profile = require(name);
        try {
            Files.deleteIfExists(file(profile.name()));
        } catch (IOException e) {
            LOGGER.warn("[Vanta] Failed to delete profile '{}'", profile.name(), e);
            throw new ProfileException("Could not delete " + profile.name());
        }
        cached = null;
        if (profile.name().equalsIgnoreCase(store.activeProfile())) {
            store.setActiveProfile(null);
            store.save();
        }
    }

    // Rename the file. Servers need nothing: they live inside the file.
    public synchronized String rename(String name, String newName) throws ProfileException {
        Profile profile = require(name);
        String wanted = newName == null ? "" : newName.trim();
        // This is an exact comparison, so a case-only change such as "pvp" to "PvP" gets past it
        // and is handled as sameFile below.
        if (wanted.equals(profile.name())) {
            return wanted;
        }
        if (!isValidName(wanted)) {
            throw new ProfileException(NAME_RULE);
        }
        Profile clash = find(wanted);
        // find() ignores case, so a clash with this same profile means the new name differs only
        // in case.
        boolean sameFile = clash != null && clash.name().equals(profile.name());
        if (clash != null && !sameFile) {
            throw new ProfileException(clash.name() + " already exists");
        }

        Path from = file(profile.name());
        Path to = file(wanted);
        try {
            if (sameFile) {
                // Case-only rename on a case-insensitive disk: route through a temp name so the
                // destination node is genuinely rebuilt. If it fails, move the file back immediately
                // so its old name, servers, and contents remain addressable.
                Path step = from.resolveSibling(profile.name() + ".rename.tmp");
                // ".rename.tmp" does not end in ".json", so the listing never sees the in-between
                // file.
                Files.move(from, step, StandardCopyOption.REPLACE_EXISTING);
                try {
                    Files.move(step, to);
                } catch (IOException e) {
                    Files.move(step, from, StandardCopyOption.REPLACE_EXISTING);
                    throw e;
                }
            } else {
                // Without REPLACE_EXISTING, this move fails if a file already sits at the target,
                // for example one the listing skipped.
                Files.move(from, to);
            }
        } catch (IOException e) {
            LOGGER.warn("[Vanta] Failed to rename profile '{}' to '{}'", profile.name(), wanted, e);
            throw new ProfileException("Could not rename " + profile.name());
        }
        cached = null;
        if (profile.name().equalsIgnoreCase(store.activeProfile())) {
            store.setActiveProfile(wanted);
            store.save();
        }
        return wanted;
    }

    // ----- Editing ---------------------------------------------------------

    // Include or exclude one part; including captures current live state, excluding removes the
    // part from the file (disk only — nothing live is touched).
    public synchronized void setPart(String name, Part part, boolean included) throws ProfileException {
        Profile profile = require(name);
        Contents contents = read(profile.name());
        // Including a part that is already present does nothing and does not recapture the live
        // state. Use save() for that.
        if (included == contents.data.containsKey(part)) {
            return;
        }
        if (included) {
            contents.data.put(part, capture(part));
        } else {
            // The last part cannot be removed, because a file with no parts is listed as broken.
            if (contents.data.size() == 1) {
                throw new ProfileException("A profile needs at least one part");
            }
            contents.data.remove(part);
        }
        write(profile.name(), contents);
    }

    // ----- Auto-load servers -----------------------------------------------

    // Add a server the profile loads on when joined. Returns the address as it is stored.
    public synchronized String addServer(String name, String address) throws ProfileException {
        ServerAddresses.Address parsed = ServerAddresses.parse(address);
        if (parsed == null) {
            throw new ProfileException("That isn't a server address");
        }
        Profile profile = require(name);
        Contents contents = read(profile.name());
        String shown = parsed.toString();
        // Duplicates are matched on the stored form, so two spellings that parse to the same
        // address count as one.
        if (contents.servers.contains(shown)) {
            throw new ProfileException(shown + " is already on the list");
        }
        if (contents.servers.size() >= MAX_SERVERS) {
            throw new ProfileException("A profile can list up to 16 servers");
        }
        contents.servers.add(shown);
        write(profile.name(), contents);
        return shown;
    }

    // Drop a server from the profile's list; the file is only rewritten when it was listed.
    public synchronized void removeServer(String name, String address) throws ProfileException {
        Profile profile = require(name);
        Contents contents = read(profile.name());
        // The match is an exact string comparison, so pass the address as stored, as addServer
        // returned it or Profile.servers lists it, not as typed.
        if (contents.servers.remove(address)) {
            write(profile.name(), contents);
        }
    }

    // ----- Sharing ---------------------------------------------------------

    // Copy a profile's shareable parts and its name, without its server list, to any file.
    public synchronized void exportTo(String name, Path target) throws ProfileException {
        JsonObject shared = exportJson(name);
        try {
            Files.writeString(target, GSON.toJson(shared), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("[Vanta] Failed to export profile '{}' to {}", name, target, e);
            throw new ProfileException("Could not write " + target.getFileName());
        }
    }

    // The same export as a share code (see ProfileCodes).
    public synchronized String shareCode(String name) throws ProfileException {
        return ProfileCodes.encode(exportJson(name));
    }

    private JsonObject exportJson(String name) throws ProfileException {
        Profile profile = require(name);
        Contents contents = shareable(read(profile.name()), "Could not prepare " + profile.name() + " for sharing");
        if (contents.data.isEmpty()) {
            throw new ProfileException(profile.name() + " has nothing to share");
        }
        JsonObject root = new JsonObject();
        // No "loadOnJoin" key is written, so server lists never leave this install. importRoot
        // also parses with servers turned off.
        root.addProperty(FORMAT_KEY, FORMAT);
        root.addProperty("name", profile.name());
        root.add("data", data(contents));
        return root;
    }

    // Bring a profile in from any readable .json: copied (never linked) into the directory under
    // its embedded name or, failing that, its file name, deduplicated by numbered suffix. Returns
    // the imported name. Server lists don't travel.
    public synchronized String importFile(Path source) throws ProfileException {
        final String text;
        try {
            if (!Files.isRegularFile(source)) {
                throw new ProfileException("That file doesn't exist");
            }
            // Imports are capped at 4 MiB (4,194,304 bytes). Files already in the directory are
            // capped by MAX_LOCAL_BYTES, 32 MiB (33,554,432 bytes).
            if (Files.size(source) > 4L * 1024L * 1024L) {
                throw new ProfileException("That file is too large to be a profile");
            }
            text = Files.readString(source, StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            throw new ProfileException("Couldn't read " + source.getFileName());
        }
        String fileName = source.getFileName().toString();
        int dot = fileName.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot whole: ".json" stays ".json", and cleanName
        // turns it into "json". "my.cfg.json" gives "my.cfg", which is cleaned to "mycfg".
        String fallback = dot > 0 ? fileName.substring(0, dot) : fileName;
        return importRoot(ProfileCodes.parseObject(text, "That file isn't an Vanta profile"), fallback);
    }

    // Bring a profile in from a share code (see exportJson) — the same result as importFile, for
    // profiles that reach you as text.
    public synchronized String importCode(String text) throws ProfileException {
        try {
            return importRoot(ProfileCodes.decode(text), "Shared profile");
        } catch (ProfileException e) {
            LOGGER.warn("[Vanta] Share code import failed ({} characters on the clipboard): {}", text == null ? 0 : text.length(), e.getMessage());
            throw e;
        }
    }

    // ----- Automatic backups -----------------------------------------------

    // Write the parts a backup should carry to the fixed BACKUP_NAME profile, so there is only
    // ever one backup. A backup is a plain profile file: it is listed, and loading one is a
    // normal load. An empty set still writes the modules.
    public synchronized void backup(Set<Part> parts) throws ProfileException {
        // Each listed part is captured from live state. Parts not in the set are left out of the
        // backup file.
        Contents contents = new Contents();
        for (Part part : parts) {
            contents.data.put(part, capture(part));
        }
        if (contents.data.isEmpty()) {
            contents.data.put(Part.MODULES, capture(Part.MODULES));
        }
        write(BACKUP_NAME, contents);
        cached = null;
    }

    // ----- Auto-load -------------------------------------------------------

    // The auto-load for a server just joined: every non-broken profile with a matching entry
    // loads, less specific first (by score, then host length, then name), so a more specific
    // profile is applied last and wins where they conflict. Returns the loaded names (empty when
    // nothing matched) so the caller can announce them.
    // Never throws: one profile that fails to load does not stop the rest.
    public synchronized List<String> loadForServer(String address) {
        ServerAddresses.Address joined = ServerAddresses.parse(address);
        if (joined == null) {
            return List.of();
        }
        // Re-read the directory so files edited, renamed or deleted by hand are seen.
        cached = null;

        // A file counts once, with its best entry, however many of its entries match.
        List<Match> matches = new ArrayList<>();
        for (Profile profile : list()) {
            if (profile.broken()) {
                continue;
            }
            // A file's best entry; the most specific entry is the file's specificity.
            int best = 0;
            int length = 0;
            for (String server : profile.servers()) {
                ServerAddresses.Address entry = ServerAddresses.parse(server);
                int score = ServerAddresses.score(entry, joined);
                // best starts at 0, so an entry scoring 0 or less never counts. Between two
                // entries with the same positive score, the longer host is kept as the tie-break
                // length.
                if (score > best || (score == best && score > 0 && entry.host().length() > length)) {
                    best = score;
                    length = entry.host().length();
                }
            }
            if (best > 0) {
                matches.add(new Match(profile.name(), best, length));
            }
        }
        // Less specific first: a later, more specific file may therefore change only the parts
        // it carries.
        matches.sort(Comparator.comparingInt(Match::score)
                .thenComparingInt(Match::length)
                .thenComparing(match -> match.name().toLowerCase(Locale.ROOT)));
        // The sort above is ascending. Example: profiles scoring 1 and 3 load in that order. Equal
        // scores are ordered by host length, then by lower-cased name, so the order does not
        // depend on listing order.
        List<String> loaded = new ArrayList<>();
        // Each load() also activates its profile, so afterwards the active profile is the last,
        // most specific one that loaded. A failing profile is logged and skipped, and parts
        // applied by earlier profiles stay applied.
        for (Match match : matches) {
            try {
                load(match.name());
                loaded.add(match.name());
            } catch (ProfileException e) {
                LOGGER.warn("[Vanta] Could not load profile '{}' for {}: {}", match.name(), joined, e.getMessage());
            }
        }
        return loaded;
    }

    // ----- Internals -------------------------------------------------------

    private Profile require(String name) throws ProfileException {
        Profile profile = find(name);
        if (profile == null) {
            throw new ProfileException("That profile no longer exists");
        }
        return profile;
    }

    private void activate(String name) {
        store.setActiveProfile(name);
        store.save();
    }

    // Import one parsed profile (from a file or a share code): keep only its shareable parts,
    // pick a free name from the embedded name or the fallback, and write it without servers.
    private String importRoot(JsonObject root, String fallbackName) throws ProfileException {
        // allowOld is false here, so shared format-1 or bare-modules files are refused with
        // TOO_OLD instead of being upgraded.
        Contents contents = shareable(parse(root, false, false), "That profile is damaged");
        if (contents.data.isEmpty()) {
            throw new ProfileException("That profile has nothing Vanta can use");
        }

        JsonElement named = root.get("name");
        // A numeric name comes through as its text. An object, array or missing name uses the
        // fallback instead. Either way uniqueName() cleans the result and numbers it if taken.
        String wanted = named != null && named.isJsonPrimitive() ? named.getAsString() : fallbackName;
        String name = uniqueName(wanted);
        write(name, contents);
        return name;
    }

    /**
     * A store failure becomes a ProfileException naming the part's label, so the whole operation
     * stops before anything is written.
     */
    private JsonElement capture(Part part) throws ProfileException {
        try {
            return switch (part) {
                case MODULES -> store.snapshot();
                case HUD -> {
                    JsonObject hud = new JsonObject();
                    hud.add("layout", HudLayoutStore.getInstance().profileSnapshot());
                    hud.add("theme", HudTheme.get().profileSnapshot());
                    yield hud;
                }
                case THEME -> ThemeStore.get().profileSnapshot();
                case FRIENDS -> {
                    JsonArray friends = new JsonArray();
                    for (String friend : FriendStore.getInstance().all()) {
                        friends.add(friend);
                    }
                    yield friends;
                }
            };
        } catch (RuntimeException e) {
            LOGGER.warn("[Vanta] Failed to capture the {} part of a profile", part.key, e);
            throw new ProfileException("Could not read your current " + part.label);
        }
    }

    /**
     * This never throws. A runtime failure in a store is logged and the part counts as not
     * applied.
     */
    private boolean apply(Part part, JsonElement data) {
        try {
            return switch (part) {
                case MODULES -> data.isJsonObject() && store.applyProfile(data.getAsJsonObject());
                case HUD -> applyHud(data);
                case THEME -> {
                    if (!data.isJsonObject()) {
                        yield false;
                    }
                    ThemeStore theme = ThemeStore.get();
                    theme.applyProfile(data.getAsJsonObject());
                    theme.save();
                    yield true;
                }
                case FRIENDS -> {
                    if (!data.isJsonArray()) {
                        yield false;
                    }
                    // replaceAll takes the whole list, so an empty array leaves no friends.
                    FriendStore.getInstance().replaceAll(friendNames(data.getAsJsonArray()));
                    yield true;
                }
            };
        } catch (RuntimeException e) {
            LOGGER.warn("[Vanta] Failed to apply the {} part of a profile", part.key, e);
            return false;
        }
    }

    private static boolean applyHud(JsonElement data) {
        if (!data.isJsonObject()) {
            return false;
        }
        JsonObject hud = data.getAsJsonObject();
        // Each half is applied only when present, so a HUD part carrying just a theme recolors
        // without inventing a layout, and vice versa.
        boolean applied = false;
        // applied means that some half took effect. A rejected layout still counts as applied when
        // a theme half is present.
        if (hud.has("layout") && hud.get("layout").isJsonObject()) {
            applied = HudLayoutStore.getInstance().applyProfile(hud.getAsJsonObject("layout"));
        }
        if (hud.has("theme") && hud.get("theme").isJsonObject()) {
            HudTheme theme = HudTheme.get();
            theme.applyProfile(hud.getAsJsonObject("theme"));
            theme.save();
            applied = true;
        }
        return applied;
    }

    // Keep only what each part's store allows to leave this install. Used for export, share
    // codes and imports — local saves keep everything as-is.
    private Contents shareable(Contents contents, String failure) throws ProfileException {
        Contents kept = new Contents();
        try {
            for (Map.Entry<Part, JsonElement> entry : contents.data.entrySet()) {
                JsonElement value = shareable(entry.getKey(), entry.getValue());
                if (value != null) {
                    kept.data.put(entry.getKey(), value);
                }
            }
            return kept;
        } catch (RuntimeException e) {
            LOGGER.warn("[Vanta] Failed to filter a profile for sharing", e);
            throw new ProfileException(failure);
        }
    }

    private JsonElement shareable(Part part, JsonElement data) {
        return switch (part) {
            // A store's shareable() may return null, which drops the part from the export.
            case MODULES -> data.isJsonObject() ? store.shareable(data.getAsJsonObject()) : null;
            case HUD -> {
                if (!data.isJsonObject()) {
                    yield null;
                }
                JsonObject hud = data.getAsJsonObject();
                JsonObject kept = new JsonObject();
                if (hud.has("layout") && hud.get("layout").isJsonObject()) {
                    JsonObject layout = HudLayoutStore.shareable(hud.getAsJsonObject("layout"));
                    if (layout != null) {
                        kept.add("layout", layout);
                    }
                }
                if (hud.has("theme") && hud.get("theme").isJsonObject()) {
                    kept.add("theme", HudTheme.get().shareable(hud.getAsJsonObject("theme")));
                }
                // A HUD part with neither half left is dropped entirely.
                yield kept.size() == 0 ? null : kept;
            }
            case THEME -> data.isJsonObject() ? ThemeStore.get().shareable(data.getAsJsonObject()) : null;
            case FRIENDS -> {
                if (!data.isJsonArray()) {
                    yield null;
                }
                JsonArray kept = new JsonArray();
                for (String name : friendNames(data.getAsJsonArray())) {
                    kept.add(name);
                }
                yield kept;
            }
        };
    }

    private static List<String> friendNames(JsonArray array) {
        Map<String, String> names = new LinkedHashMap<>();
        for (var element : array) {
            // The cap counts distinct names kept, so at most 1000 survive however long the array
            // is. Duplicates are matched case-insensitively and the first spelling wins.
            // Non-primitive entries are skipped, and numbers or booleans come through as their
            // text.
            if (names.size() >= MAX_FRIENDS) {
                break;
            }
            if (!element.isJsonPrimitive()) {
                continue;
            }
            String name = element.getAsString().trim();
            if (FriendStore.isValidName(name)) {
                names.putIfAbsent(name.toLowerCase(Locale.ROOT), name);
            }
        }
        return List.copyOf(names.values());
    }

    // The parts (and, when asked, the servers) a profile file carries. A file with neither a
    // format marker nor a modules object isn't a profile; old formats are only accepted when
    // upgrading.
    private static Contents parse(JsonObject root, boolean withServers, boolean allowOld) throws ProfileException {
        Contents contents = new Contents();
        if (root.has(FORMAT_KEY)) {
            int format;
            try {
                format = root.get(FORMAT_KEY).getAsInt();
            } catch (RuntimeException e) {
                throw new ProfileException("That isn't an Vanta profile");
            }
            // With FORMAT at 2: 3 is reported as newer, 1 gives TOO_OLD unless allowOld, and 0 or
            // below is not a profile. The newer check comes first so a future file gets the update
            // hint.
            if (format > FORMAT) {
                throw new ProfileException("Made by a newer Vanta - update to open it");
            }
            if (format < 1) {
                throw new ProfileException("That isn't an Vanta profile");
            }
            if (format < FORMAT && !allowOld) {
                throw new ProfileException(TOO_OLD);
            }
            // Only known parts are kept, so an unknown section is never applied.
            JsonElement data = root.get("data");
            if (data != null && data.isJsonObject()) {
                for (Part part : Part.values()) {
                    JsonElement value = data.getAsJsonObject().get(part.key);
                    // A wrong-typed section is ignored rather than applied as null/empty data.
                    if (value != null && (part == Part.FRIENDS ? value.isJsonArray() : value.isJsonObject())) {
                        contents.data.put(part, value);
                    }
                }
            }
            // The servers this profile auto-loads on.
            JsonElement servers = root.get("loadOnJoin");
            if (withServers && servers != null && servers.isJsonArray()) {
                for (JsonElement server : servers.getAsJsonArray()) {
                    if (server.isJsonPrimitive()) {
                        addServer(contents.servers, server.getAsString());
                    }
                }
            }
        } else if (root.has("modules") && root.get("modules").isJsonObject()) {
            if (!allowOld) {
                throw new ProfileException(TOO_OLD);
            }
            // A profile written before the section format: a bare module snapshot.
            contents.data.put(Part.MODULES, root);
        } else {
            throw new ProfileException("That isn't an Vanta profile");
        }
        return contents;
    }

    private static void addServer(List<String> servers, String text) {
        ServerAddresses.Address address = ServerAddresses.parse(text);
        // Unparsable entries, repeats, and entries past the sixteenth are dropped silently on
        // read.
        if (address != null && servers.size() < MAX_SERVERS) {
            String shown = address.toString();
            if (!servers.contains(shown)) {
                servers.add(shown);
            }
        }
    }

    private static JsonObject data(Contents contents) {
        JsonObject data = new JsonObject();
        for (Map.Entry<Part, JsonElement> entry : contents.data.entrySet()) {
            data.add(entry.getKey().key, entry.getValue());
        }
        return data;
    }

    private Contents read(String name) throws ProfileException {
        Path path = file(name);
        try {
            // The size is checked before parsing, so an oversized file is never read in. Gson
            // parse errors are runtime exceptions and end up as "Could not read".
            if (Files.size(path) > MAX_LOCAL_BYTES) {
                throw new ProfileException(name + " is too large to open");
            }
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                JsonElement parsed = JsonParser.parseReader(reader);
                if (!parsed.isJsonObject()) {
                    throw new ProfileException(name + " isn't a profile file");
                }
                return parse(parsed.getAsJsonObject(), true, false);
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("[Vanta] Failed to read profile '{}'", name, e);
            throw new ProfileException("Could not read " + name);
        }
    }

    private void write(String name, Contents contents) throws ProfileException {
        JsonObject root = new JsonObject();
        root.addProperty(FORMAT_KEY, FORMAT);
        JsonArray servers = new JsonArray();
        for (String server : contents.servers) {
            servers.add(server);
        }
        root.add("loadOnJoin", servers);
        root.add("data", data(contents));

        Path path = file(name);
        try {
            Files.createDirectories(path.getParent());
            // Write then move so a crash mid-write can't leave a truncated profile.
            Path tmp = path.resolveSibling(name + EXTENSION + ".tmp");
            try (Writer writer = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
            try {
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicFail) {
                // ATOMIC_MOVE is not supported on every file system. This fallback still replaces
                // the target, but there the replace may not be atomic.
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("[Vanta] Failed to save profile '{}'", name, e);
            throw new ProfileException("Could not save " + name);
        }
        cached = null;
    }

    private Path file(String name) throws ProfileException {
        if (!isValidName(name)) {
            throw new ProfileException(NAME_RULE);
        }
        Path dir = directory();
        Path path = dir.resolve(name + EXTENSION).normalize();
        // The name validator is the containment guard; this catches any lexical escape too.
        if (!dir.equals(path.getParent())) {
            throw new ProfileException(NAME_RULE);
        }
        return path;
    }

    // The first free name like "Rounds (2)..(999)" after sanitising a clue (a filename stem or a
    // file-embedded name).
    private String uniqueName(String wanted) throws ProfileException {
        String base = cleanName(wanted);
        if (!taken(base)) {
            return base;
        }
        // Strip a previous collision suffix (so reimporting "x (2).json" gives "x (3)", not "x (2) (2)").
        Matcher numbered = NUMBERED.matcher(base);
        // Example: importing "Rounds (2)" while that name is taken gives the root "Rounds".
        // "Rounds (2)" is tried and skipped, so the result is "Rounds (3)". Only a space plus 1-3
        // digits in brackets at the very end is stripped.
        String root = numbered.matches() ? numbered.group(1) : base;
        // Suffixes run from 2 to 999. Once all are taken, the import fails rather than overwriting
        // anything.
        for (int i = 2; i < 1000; i++) {
            String suffix = " (" + i + ")";
            // Example: a 32-code-point root with " (12)" (5 characters) is cut to 27 code points,
            // and the suffix brings it back to 32. stripTrailing keeps a cut that ends on a space
            // from leaving two spaces before the bracket.
            String candidate = cut(root, MAX_NAME - suffix.length()).stripTrailing() + suffix;
            if (isValidName(candidate) && !taken(candidate)) {
                return candidate;
            }
        }
        throw new ProfileException("Too many profiles share that name");
    }

    private boolean taken(String name) {
        // This checks the disk as well as the listing. A file the scan skipped, such as a case
        // twin, or one written since the last scan, is then never overwritten by an import.
        return find(name) != null || Files.exists(directory().resolve(name + EXTENSION));
    }

    // Fit an arbitrary clue (a messy filename stem, whatever a file was called) into the allowed
    // character set: allowed characters are kept, whitespace turns into single spaces, and
    // anything else is dropped. Never empty, never longer than MAX_NAME code points.
    private static String cleanName(String raw) {
        StringBuilder out = new StringBuilder();
        String text = raw == null ? "" : raw;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (Character.isLetter(cp) || Character.isDigit(cp) || "_-()".indexOf(cp) >= 0) {
                out.appendCodePoint(cp);
            } else if (Character.isWhitespace(cp) || Character.isSpaceChar(cp)) {
                out.append(' ');
            }
        }
        // The second trim covers a cut that lands right after a space. Example: "My  Profile!"
        // becomes "My Profile". A result that is empty or still invalid, such as a reserved stem
        // like "con", becomes "Imported", which uniqueName() may then number.
        String name = cut(out.toString().replaceAll(" {2,}", " ").trim(), MAX_NAME).trim();
        return isValidName(name) ? name : "Imported";
    }

    private static String cut(String text, int codePoints) {
        if (text.codePointCount(0, text.length()) <= codePoints) {
            return text;
        }
        return text.substring(0, text.offsetByCodePoints(0, codePoints));
    }

    private List<Profile> scan() {
        Path dir = directory();
        upgradeLocalProfiles(dir);
        if (!Files.isDirectory(dir)) {
            headers.clear();
            return List.of();
        }
        List<Profile> profiles = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*" + EXTENSION)) {
            for (Path file : files) {
                String fileName = file.getFileName().toString();
                String name = fileName.substring(0, fileName.length() - EXTENSION.length());
                if (isValidName(name) && Files.isRegularFile(file)
                        && seen.add(name.toLowerCase(Locale.ROOT))) {
                    profiles.add(header(name, file));
                }
            }
        } catch (IOException e) {
            LOGGER.warn("[Vanta] Failed to list profiles", e);
        }
        Set<String> names = new HashSet<>();
        for (Profile profile : profiles) {
            names.add(profile.name());
        }
        // This drops cache entries for files no longer listed, including renamed ones.
        headers.keySet().retainAll(names);
        profiles.sort(Comparator.comparing(profile -> profile.name().toLowerCase(Locale.ROOT)));
        // The copy is immutable, so callers of list() cannot alter the cached list.
        return List.copyOf(profiles);
    }

    private void upgradeLocalProfiles(Path dir) {
        if (upgradeChecked) {
            return;
        }
        // This is set before any work, so the upgrade is tried at most once per run, even when it
        // fails. The marker is written only after the loop finishes, so an interrupted pass runs
        // again on the next start. upgrade() catches its own errors, so one bad file neither stops
        // the rest nor keeps the marker from being written.
        upgradeChecked = true;
        Path marker = dir.resolve(UPGRADED_MARKER);
        try {
            if (Files.exists(marker)) {
                return;
            }
            Files.createDirectories(dir);
            try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*" + EXTENSION)) {
                for (Path file : files) {
                    String fileName = file.getFileName().toString();
                    String name = fileName.substring(0, fileName.length() - EXTENSION.length());
                    if (isValidName(name) && Files.isRegularFile(file)
                            && Files.size(file) <= MAX_LOCAL_BYTES) {
                        upgrade(name, file);
                    }
                }
            }
            Files.writeString(marker, "Profiles here were moved to format 2.\n", StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("[Vanta] Failed to move old profiles to the current format", e);
        }
    }

    private void upgrade(String name, Path file) {
        try {
            JsonElement parsed;
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                parsed = JsonParser.parseReader(reader);
            }
            if (!parsed.isJsonObject()) {
                return;
            }
            JsonObject root = parsed.getAsJsonObject();
            // Idempotent across a marker loss: a current-format file is already a real profile.
            JsonElement format = root.get(FORMAT_KEY);
            if (format != null && format.isJsonPrimitive() && format.getAsInt() >= FORMAT) {
                return;
            }
            // allowOld lets format-1 and bare "modules" files through, and write() stamps them
            // with the current format. write() also clears cached, which is harmless here because
            // scan() is still building the list it returns.
            write(name, parse(root, true, true));
            LOGGER.info("[Vanta] Moved profile '{}' to the current format", name);
        } catch (IOException | RuntimeException | ProfileException e) {
            LOGGER.warn("[Vanta] Could not move profile '{}' to the current format", name, e);
        }
    }

    private Profile header(String name, Path file) {
        try {
            BasicFileAttributes attributes = Files.readAttributes(file, BasicFileAttributes.class);
            // A summary is reused only when both the modification time and the size are unchanged.
            // The cache is keyed by exact name, so a case-only rename reads the file again.
            Header cached = headers.get(name);
            // Unchanged since last scan -> reuse.
            if (cached != null && cached.modified().equals(attributes.lastModifiedTime())
                    && cached.size() == attributes.size()) {
                return cached.profile();
            }
            Profile profile = readHeader(name, file);
            headers.put(name, new Header(attributes.lastModifiedTime(), attributes.size(), profile));
            return profile;
        } catch (IOException e) {
            // Unreadable attributes list the profile as broken rather than dropping it, so it can
            // still be renamed or deleted through require().
            return new Profile(name, Set.of(), List.of(), true);
        }
    }

    // Stream the top-level fields instead of parsing the whole file; unknown top-level fields are
    // skipped as values, so a huge optional section doesn't affect the summary.
    private static Profile readHeader(String name, Path file) {
        Set<Part> parts = EnumSet.noneOf(Part.class);
        List<String> servers = new ArrayList<>();
        int format = -1;
        boolean legacy = false;
        try (JsonReader reader = new JsonReader(Files.newBufferedReader(file, StandardCharsets.UTF_8))) {
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    // A marker that is not an integer throws, and the whole file is listed as
                    // broken.
                    case FORMAT_KEY -> format = reader.nextInt();
                    case "loadOnJoin" -> readServers(reader, servers);
                    case "data" -> readParts(reader, parts);
                    case "modules" -> {
                        // Only an object-valued "modules" marks the legacy layout, the same test
                        // parse() uses.
                        legacy = reader.peek() == JsonToken.BEGIN_OBJECT;
                        reader.skipValue();
                    }
                    default -> reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("[Vanta] Failed to read profile '{}'", name, e);
            // Any read or syntax error lists the file as broken, with no parts and no servers.
            return new Profile(name, Set.of(), List.of(), true);
        }
        // A legacy unversioned profile has no format marker; it is listed but marked broken.
        if (format < 0 && legacy) {
            return new Profile(name, Collections.unmodifiableSet(EnumSet.of(Part.MODULES)), List.of(), true);
        }
        // OLDEST_FORMAT equals FORMAT, so any file not stamped 2 is listed as broken. A missing
        // marker leaves format at -1. A file with no recognised part is broken too. loadForServer
        // skips broken profiles, while load() re-validates them through parse() and fails there.
        boolean broken = format < OLDEST_FORMAT || format > FORMAT || parts.isEmpty();
        return new Profile(name, Collections.unmodifiableSet(parts), List.copyOf(servers), broken);
    }

    private static void readServers(JsonReader reader, List<String> servers) throws IOException {
        if (reader.peek() != JsonToken.BEGIN_ARRAY) {
            reader.skipValue();
            return;
        }
        reader.beginArray();
        while (reader.hasNext()) {
            if (reader.peek() == JsonToken.STRING) {
                addServer(servers, reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endArray();
    }

    private static void readParts(JsonReader reader, Set<Part> parts) throws IOException {
        if (reader.peek() != JsonToken.BEGIN_OBJECT) {
            reader.skipValue();
            return;
        }
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            JsonToken token = reader.peek();
            for (Part part : Part.values()) {
                // This uses the same type rule as parse(): friends must be an array and every
                // other part an object. That way the listed parts match what load() will actually
                // see.
                if (part.key.equals(key) && token == (part == Part.FRIENDS
                        ? JsonToken.BEGIN_ARRAY : JsonToken.BEGIN_OBJECT)) {
                    parts.add(part);
                }
            }
            reader.skipValue();
        }
        reader.endObject();
    }

    // What a profile file holds: its auto-load servers and its parts.
    @Environment(EnvType.CLIENT)
    private static final class Contents {
        final List<String> servers = new ArrayList<>();
        final Map<Part, JsonElement> data = new EnumMap<>(Part.class);
    }
}
