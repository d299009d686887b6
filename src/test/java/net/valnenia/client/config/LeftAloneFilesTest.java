/*
 * Puts five config files in place that are either cut off mid-value or carry version 2. It then
 * drives each matching store through a change and a save: HudTheme, ThemeStore, ModuleConfigStore,
 * HudLayoutStore and FriendStore. Finally it checks that every file still holds its original text
 * and that no other file appeared in the folder.
 */
package net.valnenia.client.config;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.valnenia.client.gui.HudLayoutStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A config file that is broken, or written by a newer build, is never saved over. */
class LeftAloneFilesTest {
    @TempDir static Path config;
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("fabric.configDir", config.toString());
        dir = config.resolve("anubis");
        Files.createDirectories(dir);
        // Cut off right after a key, so this text can't be parsed.
        Files.writeString(dir.resolve("hud_theme.json"), "{\"version\":1,\"values\":{\"corner-radius\":");
        // theme.json, modules.json and friends.json are well-formed but say version 2;
        // hud_layout.json holds a bare empty array.
        Files.writeString(dir.resolve("theme.json"), "{\"version\":2,\"values\":{\"rounding\":3}}");
        Files.writeString(dir.resolve("modules.json"), "{\"version\":2,\"modules\":{}}");
        Files.writeString(dir.resolve("hud_layout.json"), "[]");
        Files.writeString(dir.resolve("friends.json"), "{\"version\":2,\"friends\":[\"Steve\"],\"groups\":{}}");
    }

    @Test
    void brokenOrNewerFilesLeftAlone() throws Exception {
        // Registered before ModuleConfigStore.init(), so the modules store has a setting to change
        // and then save.
        ProbeModule probe = ProbeModule.register("probe", true);
        ModuleConfigStore.init();
        HudTheme.get().rounding.set(3f);
        HudTheme.get().save();
        // 10 is ThemeStore's stock rounding; if the newer file had been read, its 3 would show
        // here instead.
        assertEquals(10f, ThemeStore.get().rounding.get(), "a newer file is not read");
        ThemeStore.get().save();
        probe.range.set(2f);
        ModuleConfigStore.getInstance().save();
        HudLayoutStore.getInstance().save();
        assertEquals(List.of(), FriendStore.getInstance().all(), "a newer friend list is not read");
        assertTrue(FriendStore.getInstance().add("Alex"));

        assertEquals("{\"version\":1,\"values\":{\"corner-radius\":", Files.readString(dir.resolve("hud_theme.json")));
        assertEquals("{\"version\":2,\"values\":{\"rounding\":3}}", Files.readString(dir.resolve("theme.json")));
        assertEquals("{\"version\":2,\"modules\":{}}", Files.readString(dir.resolve("modules.json")));
        assertEquals("[]", Files.readString(dir.resolve("hud_layout.json")));
        assertEquals("{\"version\":2,\"friends\":[\"Steve\"],\"groups\":{}}", Files.readString(dir.resolve("friends.json")));
        // Only the five seeded files may remain; a leftover temp file from a refused save would
        // raise the count to six.
        assertEquals(5, Files.list(dir).count(), "no temp files left behind");
    }
}
