/*
 * Round-trips the HUD theme through its file and through the export text. It seeds hud_theme.json
 * with two values, changes two more, saves and rereads the file, then exports, resets and imports
 * the theme again. Along the way it checks that the private toast image path is neither exported
 * nor imported, and that malformed imports leave the theme unchanged.
 */
package net.valnenia.client.config;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The HUD theme: read from its file, saved, exported as text and imported back. */
class HudThemeTest {
    @TempDir static Path config;
    static Path file;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("fabric.configDir", config.toString());
        file = config.resolve("anubis/hud_theme.json");
        Files.createDirectories(file.getParent());
        // "/home/me/bg.gif" is the private value: it must survive save() but never appear in the
        // export text.
        Files.writeString(file, "{\"version\":1,\"values\":{\"corner-radius\":5,\"hud_toasts_image_path\":\"/home/me/bg.gif\"}}");
    }

    @Test
    void savedReloadedExportedImported() throws Exception {
        HudTheme theme = HudTheme.get();
        assertEquals(5f, theme.rounding.get());
        assertEquals("/home/me/bg.gif", theme.toasts.imagePath.get());

        theme.rounding.set(12f);
        theme.toasts.color.setArgb(0xFF102030);
        theme.save();
        JsonObject values = JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject("values");
        assertEquals(12f, values.get("corner-radius").getAsFloat());
        // The seed had no font, yet save() writes one, so values left at their defaults are
        // written too.
        assertEquals("Geist", values.get("font").getAsString());
        assertEquals("/home/me/bg.gif", values.get("hud_toasts_image_path").getAsString());

        String text = theme.exportString();
        assertTrue(text.startsWith("{\"anubisHudTheme\":"));
        assertFalse(text.contains("bg.gif"), "private values stay home");
        theme.resetToDefaults();
        // 8 is the stock rounding, so the import below has a value to change back to 12.
        assertEquals(8f, theme.rounding.get());
        // Surrounding spaces and a newline are added to show that importString tolerates them.
        assertTrue(theme.importString("  " + text + "\n"));
        assertEquals(12f, theme.rounding.get());
        assertEquals(0xFF102030, theme.toasts.color.argb());
        assertEquals("", theme.toasts.imagePath.get(), "an import never sets a private value");

        // These are refused because the wrapper holds an array, the object has no anubisHudTheme
        // wrapper, and the last text isn't JSON. The 12 checked afterwards shows none of them
        // applied anything.
        assertFalse(theme.importString("{\"anubisHudTheme\":[1]}"));
        assertFalse(theme.importString("{\"corner-radius\":2}"));
        assertFalse(theme.importString("{oops"));
        assertEquals(12f, theme.rounding.get());

        // Shared: only what differs from stock, no private values.
        JsonObject shared = theme.shareable(theme.profileSnapshot());
        // The count is checked, but only corner-radius is checked by name; the failure message
        // prints the whole object.
        assertEquals(2, shared.size(), shared.toString());
        assertEquals(12f, shared.get("corner-radius").getAsFloat());
    }
}
