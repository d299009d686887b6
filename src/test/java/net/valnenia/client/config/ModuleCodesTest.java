/*
 * Exercises the clipboard codes for one module and for whole profiles. ModuleCodes.copy turns a
 * module's shared settings into text starting with "AnubisModule:". paste finds such a code inside
 * surrounding words, checks that it belongs to the same module, and applies it. Every refused
 * paste throws ProfileException with a message for the user and leaves the module unchanged.
 * ProfileCodes.encode and decode handle the "AnubisProfile:" form, and parseObject refuses JSON
 * that isn't an object.
 */
package net.valnenia.client.config;

import com.google.gson.JsonObject;

import net.valnenia.client.module.ClientModule;
import net.valnenia.client.module.ModuleCategory;
import net.valnenia.client.module.ModuleRegistry;
import net.valnenia.client.module.setting.ColorSetting;
import net.valnenia.client.module.setting.ModeSetting;
import net.valnenia.client.module.setting.NumberSetting;
import net.valnenia.client.module.setting.StringSetting;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ModuleCodesTest {
    /**
     * One setting of each kind a code carries; text is made private in the constructor, so codes
     * must leave it out.
     */
    static class Macro extends ClientModule {
        /**
         * With a 0.5 step, the 7.5 set below lies on the step and should come back from paste
         * unchanged.
         */
        final NumberSetting delay = addSetting("delay", new NumberSetting("Delay", 2, 0, 10).step(0.5f));
        final ModeSetting mode = addSetting("mode", new ModeSetting("Mode", "Send", "Send", "Open"));
        final ColorSetting color = addSetting("color", new ColorSetting("Color", 0xFFFFFFFF));
        final StringSetting text = addSetting("text", new StringSetting("Text", ""));

        Macro(String id, String name) {
            super(id, name, "", ModuleCategory.MISC);
            text.privateValue();
        }
    }

    @Test
    void copyAndPasteBack() throws ProfileException {
        Macro mine = new Macro("macro", "Macro");
        mine.delay.set(7.5f);
        mine.mode.set("Open");
        mine.color.setArgb(0x8000FF00);
        mine.text.set("/sethome secret");
        String code = ModuleCodes.copy(mine);
        assertTrue(code.startsWith("AnubisModule:"));
        assertFalse(code.contains("secret"));

        Macro theirs = new Macro("macro", "Macro");
        theirs.text.set("/spawn");
        theirs.delay.set(1);
        // The code sits between other words, so paste has to find it inside them.
        ModuleCodes.paste(theirs, "use this: " + code + " have fun");
        assertEquals(7.5f, theirs.delay.get());
        assertEquals("Open", theirs.mode.get());
        assertEquals(0x8000FF00, theirs.color.argb());
        assertEquals("/spawn", theirs.text.get(), "private values are never pasted");

        // A code of a module at stock resets every shared value; the private one stays.
        ModuleCodes.paste(theirs, ModuleCodes.copy(new Macro("macro", "Macro")));
        assertTrue(theirs.delay.isDefault() && theirs.mode.isDefault() && theirs.color.isDefault());
        assertEquals("/spawn", theirs.text.get());
    }

    @Test
    void refusedPastesChangeNothing() {
        Macro other = new Macro("other", "Other Macro");
        // Registered so the refusal can name it; the unregistered "gone" module below gets the
        // generic message instead.
        ModuleRegistry.register(other);
        other.delay.set(9);
        Macro mine = new Macro("macro", "Macro");
        mine.delay.set(4);

        assertEquals("That config is for Other Macro",
                assertThrows(ProfileException.class, () -> ModuleCodes.paste(mine, ModuleCodes.copy(other))).getMessage());
        String unknown = ModuleCodes.copy(new Macro("gone", "Gone"));
        assertEquals("That config is for another module",
                assertThrows(ProfileException.class, () -> ModuleCodes.paste(mine, unknown)).getMessage());

        // A bare profile object under the profile prefix, which paste must tell apart from a
        // module code.
        JsonObject profile = new JsonObject();
        profile.addProperty("anubisProfile", 2);
        assertEquals("That's a whole profile, paste it in the Config tab",
                assertThrows(ProfileException.class, () -> ModuleCodes.paste(mine, ProfileCodes.encode(profile))).getMessage());
        assertEquals("No module config on the clipboard",
                assertThrows(ProfileException.class, () -> ModuleCodes.paste(mine, "hello")).getMessage());
        String code = ModuleCodes.copy(other);
        // Dropping the last six characters damages the code; only the refusal is checked, not its
        // message.
        assertThrows(ProfileException.class, () -> ModuleCodes.paste(mine, code.substring(0, code.length() - 6)));

        // A format 1 object under the module prefix, which paste refuses with its own message.
        JsonObject old = new JsonObject();
        old.addProperty("format", 1);
        old.addProperty("module", "macro");
        assertEquals("Made by an old Anubis - old configs no longer work",
                assertThrows(ProfileException.class, () -> ModuleCodes.paste(mine, ProfileCodes.encode(old, "AnubisModule:"))).getMessage());
        // Still 4 after every refusal above, so none of them touched the module.
        assertEquals(4f, mine.delay.get());
    }

    @Test
    void wholeProfileCodeRoundTrip() throws ProfileException {
        JsonObject profile = new JsonObject();
        profile.addProperty("name", "PvP ✦ day");
        String code = ProfileCodes.encode(profile);
        assertTrue(code.startsWith("AnubisProfile:"));
        // Leading and trailing newlines are tolerated, and the non-ASCII name survives encoding.
        assertEquals(profile, ProfileCodes.decode("\n" + code + "\n"));
        // null must fail as ProfileException; a NullPointerException would fail this assertThrows.
        assertThrows(ProfileException.class, () -> ProfileCodes.decode(null));
        // JSON that parses but isn't an object is refused too.
        assertThrows(ProfileException.class, () -> ProfileCodes.parseObject("[1]", "not a profile"));
    }
}
