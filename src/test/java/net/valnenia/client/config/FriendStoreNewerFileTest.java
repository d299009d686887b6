package net.valnenia.client.config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** A newer friends.json is left as it is: the list starts empty and changes stay in memory. */
class FriendStoreNewerFileTest {
    @TempDir static Path dir;

    @Test
    void fileLeftAlone() throws Exception {
        System.setProperty("fabric.configDir", dir.toString());
        Path file = dir.resolve("anubis/friends.json");
        Files.createDirectories(file.getParent());
        String content = "{\"version\":2,\"friends\":[\"Steve\"],\"groups\":{}}";
        Files.writeString(file, content);

        FriendStore store = FriendStore.getInstance();
        assertEquals(List.of(), store.all());
        assertTrue(store.add("Alex"));
        assertTrue(store.isFriend("alex"));
        store.replaceAll(List.of("Zed"));
        assertEquals(content, Files.readString(file));
    }
}
