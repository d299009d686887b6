/*
 * Drives ConfigProfiles through create, save, load, rename, delete, parts, server pins, export,
 * import, share codes and backups. It uses one temporary config folder shared by every test, with
 * a probe module whose values show what a load restored. Old-format profile files are placed
 * before the store starts, so the first test can check their one-time conversion. Every other test
 * begins by deleting all profiles, because the folder persists between tests and their order is
 * otherwise unset.
 */
package net.valnenia.client.config;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.valnenia.client.config.ConfigProfiles.Part;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The profile jobs as the Config tab runs them, on a temp config folder. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigProfilesTest {
    /**
     * This field is static, so a single folder serves the whole class, and profiles left by one
     * test are seen by the next.
     */
    @TempDir static Path config;
    static Path profiles;
    static ProbeModule probe;
    static ConfigProfiles cp;

    @BeforeAll
    static void start() throws Exception {
        // The property is set before ModuleConfigStore.init and before the first ConfigProfiles
        // call, so every file they touch lands in the temporary folder.
        System.setProperty("fabric.configDir", config.toString());
        profiles = config.resolve("anubis/profiles");
        Files.createDirectories(profiles);
        // Two old files from before format 2: a bare module snapshot and a format-1 profile.
        Files.writeString(profiles.resolve("Legacy.json"), "{\"modules\":{\"probe\":{\"settings\":{\"range\":7}}}}");
        Files.writeString(profiles.resolve("Format one.json"), "{\"anubisProfile\":1,\"data\":{\"theme\":{\"rounding\":3}}}");
        probe = ProbeModule.register("probe", true);
        ModuleConfigStore.init();
        cp = ConfigProfiles.getInstance();
    }

    static JsonObject json(Path file) throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /**
     * Deletes every listed profile by name; a test that needs an empty list calls this first.
     */
    static void clean() throws Exception {
        for (ConfigProfiles.Profile p : cp.list()) cp.delete(p.name());
    }

    /**
     * This must run first: the conversion pass runs once per folder, and a later clean would
     * delete Legacy.
     */
    @Test
    @Order(1)
    void oldProfilesAreConvertedOnceWithMarker() throws Exception {
        cp.list();
        // The bare snapshot is rewritten in place as format 2, holding only the modules part.
        // Loading it then restores range 7.
        assertEquals(2, json(profiles.resolve("Legacy.json")).get("anubisProfile").getAsInt());
        assertEquals(Set.of(Part.MODULES), cp.find("Legacy").parts());
        assertFalse(cp.find("Format one").broken());
        assertTrue(Files.exists(profiles.resolve(".format2")));
        cp.load("Legacy");
        assertEquals(7f, probe.range.get());
        // The pass ran once: an old file appearing later stays as it is and is listed broken.
        Files.writeString(profiles.resolve("Late.json"), "{\"modules\":{}}");
        cp.refresh();
        assertTrue(cp.find("Late").broken());
        assertEquals(ConfigProfiles.TOO_OLD, assertThrows(ProfileException.class, () -> cp.load("Late")).getMessage());
        clean();
    }

    @Test
    void createSaveLoadRenameDelete() throws Exception {
        clean();
        probe.range.set(2f);
        // The name is trimmed, and the new profile becomes the active one.
        assertEquals("PvP", cp.create(" PvP "));
        assertEquals("PvP", ModuleConfigStore.getInstance().activeProfile());
        // Names clash regardless of case: "pvp" is refused, yet load("pvp") finds PvP and restores
        // range 3, the value saved there, not the 6 set afterwards.
        assertThrows(ProfileException.class, () -> cp.create("pvp"));
        probe.range.set(3f);
        cp.save("PvP");
        probe.range.set(6f);
        assertEquals(Set.of(Part.MODULES), cp.load("pvp"));
        assertEquals(3f, probe.range.get());
        assertEquals("Duel", cp.rename("PvP", "Duel"));
        assertEquals("Duel", ModuleConfigStore.getInstance().activeProfile());
        // The active profile's new name is also written to modules.json.
        assertEquals("Duel", json(config.resolve("anubis/modules.json")).get("activeProfile").getAsString());
        assertFalse(Files.exists(profiles.resolve("PvP.json")));
        // A rename that only changes case is accepted, and the list still holds exactly one
        // profile.
        assertEquals("DUEL", cp.rename("Duel", "DUEL"));
        assertEquals(List.of("DUEL"), cp.list().stream().map(ConfigProfiles.Profile::name).toList());
        cp.delete("DUEL");
        // Deleting the active profile leaves no active profile.
        assertNull(ModuleConfigStore.getInstance().activeProfile());
        assertTrue(cp.list().isEmpty());
        assertThrows(ProfileException.class, () -> cp.load("DUEL"));
        // "con" is refused even though no profile of that name exists.
        assertThrows(ProfileException.class, () -> cp.create("con"));
    }

    @Test
    void partsAddedAndRemoved() throws Exception {
        clean();
        cp.create("Parts");
        cp.setPart("Parts", Part.THEME, true);
        cp.setPart("Parts", Part.FRIENDS, true);
        assertEquals(Set.of(Part.MODULES, Part.THEME, Part.FRIENDS), cp.find("Parts").parts());
        cp.setPart("Parts", Part.MODULES, false);
        cp.setPart("Parts", Part.FRIENDS, false);
        assertEquals(Set.of(Part.THEME), cp.find("Parts").parts());
        // Parts can be added and removed freely, but removing the last remaining part throws.
        ProfileException e = assertThrows(ProfileException.class, () -> cp.setPart("Parts", Part.THEME, false));
        assertEquals("A profile needs at least one part", e.getMessage());
        ThemeStore.get().rounding.set(4f);
        // save returns the parts it wrote. Loading then restores rounding 4 and also writes it to
        // theme.json.
        assertEquals(Set.of(Part.THEME), cp.save("Parts"));
        ThemeStore.get().rounding.set(12f);
        cp.load("Parts");
        assertEquals(4f, ThemeStore.get().rounding.get());
        assertEquals(4f, json(config.resolve("anubis/theme.json")).getAsJsonObject("values").get("rounding").getAsFloat());
    }

    @Test
    void serversPinnedAndLoadedOnJoin() throws Exception {
        clean();
        probe.range.set(2f);
        cp.create("Network");
        probe.range.set(5f);
        cp.create("Lobby");
        probe.range.set(8f);
        cp.create("Other");
        // The pin is trimmed and lower-cased, and the port 25565 is dropped, giving "example.net".
        assertEquals("example.net", cp.addServer("Network", " Example.NET:25565 "));
        assertEquals("mc.example.net", cp.addServer("Lobby", "mc.example.net"));
        cp.addServer("Other", "example.net:25570");
        assertThrows(ProfileException.class, () -> cp.addServer("Network", "example.net"));
        assertThrows(ProfileException.class, () -> cp.addServer("Network", "not an address"));
        // MC.example.net matches the pin "example.net" on Network and the exact pin on Lobby, but
        // not Other's example.net:25570. The matches load in order: Network sets range 2, then
        // Lobby sets 5, so 5 remains and Lobby is active.
        assertEquals(List.of("Network", "Lobby"), cp.loadForServer("MC.example.net"));
        assertEquals(5f, probe.range.get());
        assertEquals("Lobby", ModuleConfigStore.getInstance().activeProfile());
        assertEquals(List.of(), cp.loadForServer("play.elsewhere.org"));
        cp.removeServer("Lobby", "mc.example.net");
        // With Lobby's pin removed, only Network still matches, through "example.net".
        assertEquals(List.of("Network"), cp.loadForServer("mc.example.net"));
    }

    @Test
    void exportImportAndShareCodes() throws Exception {
        clean();
        probe.range.set(6f);
        probe.secret.set("my token");
        cp.create("Share me");
        cp.addServer("Share me", "example.net");
        Path out = config.resolve("out.json");
        cp.exportTo("Share me", out);
        String text = Files.readString(out);
        // The exported text holds no server pins, and neither the secret value nor the pinned
        // address appears in it.
        assertFalse(text.contains("loadOnJoin") || text.contains("my token") || text.contains("example.net"), text);
        probe.range.set(1f);
        // The import keeps the name but adds " (2)", because Share me already exists. Loading it
        // restores range 6 and comes without pins.
        assertEquals("Share me (2)", cp.importFile(out));
        cp.load("Share me (2)");
        assertEquals(6f, probe.range.get());
        // The secret still reads "my token"; it was never changed after the export.
        assertEquals("my token", probe.secret.get());
        assertTrue(cp.find("Share me (2)").servers().isEmpty());

        String code = cp.shareCode("Share me");
        assertTrue(code.startsWith("AnubisProfile:"));
        // The share code is found inside surrounding text, and its import takes the next free
        // suffix, (3).
        assertEquals("Share me (3)", cp.importCode("see " + code + " here"));
        assertEquals("No profile code on the clipboard",
                assertThrows(ProfileException.class, () -> cp.importCode(ModuleCodes.copy(probe))).getMessage());
        assertEquals("That code is damaged or incomplete",
                assertThrows(ProfileException.class, () -> cp.importCode(code.substring(0, code.length() - 6))).getMessage());

        // Version 3 is refused as newer, and version 1 is refused on import as TOO_OLD. A JSON
        // array is refused as not being a profile.
        Files.writeString(out, "{\"anubisProfile\":3,\"data\":{}}");
        assertEquals("Made by a newer Vanta - update to open it",
                assertThrows(ProfileException.class, () -> cp.importFile(out)).getMessage());
        Files.writeString(out, "{\"anubisProfile\":1,\"data\":{\"modules\":{}}}");
        assertEquals(ConfigProfiles.TOO_OLD, assertThrows(ProfileException.class, () -> cp.importFile(out)).getMessage());
        Files.writeString(out, "[1]");
        assertEquals("That file isn't an Vanta profile", assertThrows(ProfileException.class, () -> cp.importFile(out)).getMessage());
    }

    @Test
    void autoBackup() throws Exception {
        clean();
        probe.range.set(3f);
        // Two backups in a row leave one profile under BACKUP_NAME, holding the second call's
        // parts and its range of 4.
        cp.backup(Set.of());
        probe.range.set(4f);
        cp.backup(Set.of(Part.MODULES, Part.HUD));
        ConfigProfiles.Profile backup = cp.find(ConfigProfiles.BACKUP_NAME);
        assertEquals(Set.of(Part.MODULES, Part.HUD), backup.parts());
        probe.range.set(8f);
        cp.load(ConfigProfiles.BACKUP_NAME);
        assertEquals(4f, probe.range.get());
    }
}
