/*
 * Seeds friends.json with a good name, a padded one, an invalid one, a non-string and a case-only
 * duplicate. It then checks what FriendStore keeps on load and what each add, remove and
 * replaceAll writes back. The file is compared as parsed JSON, so spacing and key order don't
 * matter.
 */
package net.valnenia.client.config;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** The list read from its file, changed and saved back. (Each test class runs in its own JVM: one load each.) */
class FriendStoreTest {
    @TempDir static Path dir;
    static Path file;

    @BeforeAll
    static void writeFile() throws Exception {
        System.setProperty("fabric.configDir", dir.toString());
        file = dir.resolve("anubis/friends.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"version\":1,\"friends\":[\"Steve\",\" *Bob \",\"bad name\",{\"x\":1},\"steve\"]}");
    }

    @Test
    void loadedChangedAndSaved() throws Exception {
        FriendStore store = FriendStore.getInstance();
        // From the seed, "Steve" is kept and " *Bob " is trimmed to "*Bob". "bad name" and the
        // object are dropped, and "steve" is dropped as a case-insensitive duplicate of the first
        // entry.
        assertEquals(List.of("Steve", "*Bob"), store.all());
        assertTrue(store.isFriend("STEVE"));
        assertTrue(store.add(" Alex_2 "));
        // The duplicate check ignores case and runs against the trimmed "Alex_2" stored just
        // above.
        assertFalse(store.add("alex_2"));
        // At twenty characters this name is refused, while the six-character "Alex_2" was
        // accepted, so the limit lies between the two.
        assertFalse(store.add("way_too_long_name_17"));
        assertTrue(store.remove("steve"));
        assertEquals(JsonParser.parseString("{\"version\":1,\"friends\":[\"*Bob\",\"Alex_2\"]}"),
                JsonParser.parseString(Files.readString(file)));

        // "zed" repeats "Zed" apart from case, and "no!" fails the name rules, so only "Zed" is
        // saved.
        store.replaceAll(List.of("Zed", "zed", "no!"));
        assertEquals(JsonParser.parseString("{\"version\":1,\"friends\":[\"Zed\"]}"),
                JsonParser.parseString(Files.readString(file)));
        assertFalse(Files.exists(file.resolveSibling("friends.json.tmp")));
    }
}
