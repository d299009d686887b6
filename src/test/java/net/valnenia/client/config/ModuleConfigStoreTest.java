/*
 * Covers ModuleConfigStore's load at start, save on change, profile apply, sharing and release,
 * using two ProbeModule instances: alpha keeps its on/off state and beta doesn't. The seeded
 * modules.json gives alpha values for both settings, gives beta a range it can't take, and has an
 * entry for a module that is never registered. The first test is ordered first because it checks
 * state straight from the seed, before the second test's profiles change it.
 */
package net.valnenia.client.config;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The modules' saved state: read at start, written on each change. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ModuleConfigStoreTest {
    @TempDir static Path config;
    static Path file;
    static ProbeModule alpha;
    static ProbeModule beta;
    /**
     * Taken at class load, before start() runs; the tests use it after init(), so they rely on
     * getInstance() handing back the same store.
     */
    static ModuleConfigStore store = ModuleConfigStore.getInstance();

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("fabric.configDir", config.toString());
        file = config.resolve("anubis/modules.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"version\":1,\"activeProfile\":\"Main\",\"modules\":{"
                + "\"alpha\":{\"enabled\":true,\"settings\":{\"range\":6,\"secret\":\"s\"}},"
                + "\"beta\":{\"enabled\":true,\"settings\":{\"range\":\"junk\"}},\"gone\":{\"enabled\":true}}}");
        // Both are registered before init() reads the file, so the file's entries have modules to
        // apply to.
        alpha = ProbeModule.register("alpha", true);
        beta = ProbeModule.register("beta", false);
        ModuleConfigStore.init();
    }

    /**
     * Rereads modules.json on each call, so a check sees whatever the last save wrote.
     */
    static JsonObject modules() throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject("modules");
    }

    @Test
    @Order(1)
    void loadedAtStartAndSavedOnChange() throws Exception {
        assertEquals(6f, alpha.range.get());
        assertEquals("s", alpha.secret.get());
        assertTrue(alpha.isEnabled());
        // beta's on/off state isn't kept, and a value it can't take leaves the stock one.
        assertFalse(beta.isEnabled());
        assertEquals(4f, beta.range.get());
        assertEquals("Main", store.activeProfile());

        beta.setEnabled(true);
        beta.range.set(2f);
        alpha.setEnabled(false);
        // No save() is called: the setEnabled and set calls above already wrote the file.
        JsonObject saved = modules();
        // beta's persistEnabled() is false, so its entry has no enabled key even after it was
        // switched on.
        assertFalse(saved.getAsJsonObject("beta").has("enabled"));
        assertEquals(2f, saved.getAsJsonObject("beta").getAsJsonObject("settings").get("range").getAsFloat());
        assertFalse(saved.getAsJsonObject("alpha").get("enabled").getAsBoolean());
        assertTrue(saved.has("gone"), "an entry of a module missing this run is kept");
    }

    @Test
    void profilesOldAndNewShapeSharingAndRelease() throws Exception {
        // The bare pre-format-2 snapshot: "modules" at its root beside other members.
        JsonObject old = JsonParser.parseString("{\"version\":1,\"modules\":{\"alpha\":{\"enabled\":true,"
                + "\"settings\":{\"range\":3}}}}").getAsJsonObject();
        alpha.secret.set("keep");
        // The old shape is accepted. secret is private and absent from the profile, so it keeps
        // "keep".
        assertTrue(store.applyProfile(old));
        assertEquals(3f, alpha.range.get());
        assertEquals("keep", alpha.secret.get());
        assertTrue(alpha.isEnabled());
        // false, because no entry names a registered module.
        assertFalse(store.applyProfile(JsonParser.parseString("{\"modules\":{\"nobody\":{}}}").getAsJsonObject()));
        // A profile entry without a non-private setting puts it back to stock.
        alpha.range.set(7f);
        assertTrue(store.applyProfile(JsonParser.parseString("{\"modules\":{\"alpha\":{}}}").getAsJsonObject()));
        // 4 is range's stock value, given in ProbeModule.
        assertEquals(4f, alpha.range.get());

        JsonObject snap = store.snapshot();
        snap.getAsJsonObject("modules").add("stranger", new JsonObject());
        JsonObject shared = store.shareable(snap);
        assertFalse(shared.getAsJsonObject("modules").has("stranger"));
        assertFalse(shared.getAsJsonObject("modules").getAsJsonObject("alpha").getAsJsonObject("settings").has("secret"));
        // When nothing is left to share, shareable returns null rather than an empty object.
        assertNull(store.shareable(JsonParser.parseString("{\"modules\":{\"stranger\":{}}}").getAsJsonObject()));

        beta.range.set(2f);
        // After release, beta's later change isn't saved. The file keeps the 2 written by the set
        // before release, not the 8 set after it.
        store.release(beta);
        beta.range.set(8f);
        store.save();
        assertEquals(2f, modules().getAsJsonObject("beta").getAsJsonObject("settings").get("range").getAsFloat());
    }
}
