/*
 * Unit tests for the setting types, run without a game. The first test writes each kind of setting
 * to JSON text, reads it back into a setting at its default, and checks the value survived. The
 * second test checks how deserialize treats input of the wrong shape or out of range. The third
 * checks defaults after step snapping, the Setting.sameValue comparison and ids made from names.
 */
package net.valnenia.client.module;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.List;

import net.valnenia.client.module.setting.BooleanSetting;
import net.valnenia.client.module.setting.ColorSetting;
import net.valnenia.client.module.setting.KeySetting;
import net.valnenia.client.module.setting.ModeSetting;
import net.valnenia.client.module.setting.NumberSetting;
import net.valnenia.client.module.setting.Setting;
import net.valnenia.client.module.setting.StringSetting;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SettingsTest {
    /** Every kind: its value written to JSON text, read back into a fresh setting at the default, gives the same value. */
    @Test
    void jsonRoundTrips() {
        // Range 1 to 6 with step 0.5, so 4.5 lies on the grid and must come back unchanged.
        NumberSetting n = new NumberSetting("Range", 3, 1, 6).step(0.5f);
        n.set(4.5f);
        StringSetting s = new StringSetting("Text", "");
        // The slash and the embedded quotes check that the string is escaped when written as JSON
        // text and unescaped when parsed back.
        s.set("/home \"base\"");
        BooleanSetting b = new BooleanSetting("On", false);
        b.set(true);
        ModeSetting m = new ModeSetting("Mode", "A", "A", "B", "C");
        m.set("C");
        KeySetting k = new KeySetting("Key", -1);
        k.setValue(1004);
        ColorSetting c = new ColorSetting("Color", 0xFF000000);
        // The top byte of 0x80FF8000 is below 0xFF, so the round trip must keep all four bytes of
        // the ARGB value.
        c.setArgb(0x80FF8000);
        List<Setting> set = List.of(n, s, b, m, k, c);
        // Holds the same kinds in the same order, still at their defaults, so index i pairs each
        // changed setting with an untouched twin.
        List<Setting> fresh = List.of(new NumberSetting("Range", 3, 1, 6).step(0.5f), new StringSetting("Text", ""),
                new BooleanSetting("On", false), new ModeSetting("Mode", "A", "A", "B", "C"), new KeySetting("Key", -1),
                new ColorSetting("Color", 0xFF000000));
        for (int i = 0; i < set.size(); i++) {
            // Turned into a string and parsed again, so the reading side gets numbers as parsed
            // from text rather than the objects written in memory.
            String text = set.get(i).serialize().toString();
            fresh.get(i).deserialize(JsonParser.parseString(text));
            assertTrue(Setting.sameValue(set.get(i).serialize(), fresh.get(i).serialize()), text);
            // Every changed value differs from its default, so a read that silently kept the
            // default fails here.
            assertFalse(fresh.get(i).isDefault(), text);
        }
        assertEquals(4.5f, ((NumberSetting) fresh.get(0)).get());
        assertEquals("/home \"base\"", ((StringSetting) fresh.get(1)).get());
        assertEquals(1004, ((KeySetting) fresh.get(4)).value());
        assertEquals(0x80FF8000, ((ColorSetting) fresh.get(5)).argb());
    }

    @Test
    void badInputLeavesOrFitsTheValue() {
        // Default -60 in -64..120 with step 1. The five elements below are a word, an object, an
        // array, null and NaN, and each must leave -60 in place.
        NumberSetting n = new NumberSetting("Below Y", -60, -64, 120).step(1);
        for (JsonElement bad : List.of(new JsonPrimitive("high"), new JsonObject(), new JsonArray(), JsonNull.INSTANCE,
                new JsonPrimitive(Float.NaN))) {
            n.deserialize(bad);
            assertEquals(-60f, n.get(), bad.toString());
        }
        // Out-of-range numbers are clamped, not refused: 500 becomes the maximum 120, and -99.7
        // becomes the minimum -64.
        n.deserialize(new JsonPrimitive(500));
        assertEquals(120f, n.get());
        n.deserialize(new JsonPrimitive(-99.7));
        assertEquals(-64, n.getInt());
        // A numeric string is accepted and snapped to the step, so 7.6 becomes 8 with step 1.
        n.deserialize(new JsonPrimitive("7.6"));
        assertEquals(8f, n.get());

        StringSetting s = new StringSetting("Text", "hi");
        // An object given to a string setting must not throw, and set(null) then stores the empty
        // string.
        s.deserialize(new JsonObject());
        s.set(null);
        assertEquals("", s.get());

        KeySetting k = new KeySetting("Key", 65);
        // Both 5000 and "A" are refused, leaving 65, while -1 is accepted as a key value.
        k.deserialize(new JsonPrimitive(5000));
        k.deserialize(new JsonPrimitive("A"));
        assertEquals(65, k.value());
        k.deserialize(new JsonPrimitive(-1));
        assertEquals(-1, k.value());

        ModeSetting m = new ModeSetting("Mode", "A", "A", "B");
        // A name that is not one of the modes leaves the mode at A.
        m.deserialize(new JsonPrimitive("Z"));
        assertEquals("A", m.get());
    }

    @Test
    void defaultsAndEquality() {
        // The default is the value after step(), not the one given to the constructor.
        NumberSetting n = new NumberSetting("Opacity", 0.87f, 0, 1).step(0.05f);
        // Snapping 0.87 to step 0.05 gives 17 steps (0.87 / 0.05 = 17.4), so 0.85. isDefault
        // compares against 0.85 and holds right after construction.
        n.id("opacity");
        assertTrue(n.isDefault());
        n.deserialize(new JsonPrimitive(0.3));
        assertFalse(n.isDefault());
        // Restores 0.85. The 1e-6 tolerance allows for float rounding in 17 × 0.05.
        n.resetToDefault();
        assertEquals(0.85f, n.get(), 1e-6);
        assertTrue(n.isDefault());

        // A float written from memory equals the same number read back from a file.
        assertTrue(Setting.sameValue(new JsonPrimitive(0.85f), JsonParser.parseString("0.85")));
        // Objects match by their key set and values regardless of key order, and 1 and 1.0 count
        // as the same number.
        assertTrue(Setting.sameValue(JsonParser.parseString("{\"r\":0.85,\"a\":1}"), JsonParser.parseString("{\"a\":1.0,\"r\":0.85}")));
        // A key present on only one side makes the objects differ.
        assertFalse(Setting.sameValue(JsonParser.parseString("{\"r\":0.85}"), JsonParser.parseString("{\"r\":0.85,\"a\":1}")));
        // A value compared with null is not the same.
        assertFalse(Setting.sameValue(new JsonPrimitive(0.85f), null));
        // A string and a number with the same digits are different values.
        assertFalse(Setting.sameValue(new JsonPrimitive("1"), new JsonPrimitive(1)));

        // Without an id given, one comes from the name.
        assertEquals("hud-rounding", new NumberSetting("HUD Rounding", 4, 0, 10).id());
    }
}
