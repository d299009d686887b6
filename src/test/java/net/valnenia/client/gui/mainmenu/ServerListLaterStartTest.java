package net.valnenia.client.gui.mainmenu;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.launch.Launcher;

/** The start after the one that found the crash guard: the list stays off until Custom Screens is toggled. */
class ServerListLaterStartTest {
    @Test
    void listStaysOffUntilToggled() throws Throwable {
        Path config = Files.createTempDirectory("serverlist-later");
        Files.createDirectories(config.resolve("anubis"));
        Files.writeString(config.resolve("anubis/modules.json"),
                "{\"version\": 1, \"modules\": {\"custom-screens\": {\"enabled\": true}}}");
        System.setProperty("fabric.configDir", config.toString());
        Files.createDirectories(ServerListTries.OFF.getParent());
        Files.deleteIfExists(ServerListTries.GUARD);
        Files.writeString(ServerListTries.OFF, "crashed");
        Launcher.runScenario("net.valnenia.client.gui.mainmenu.ServerListTries#offStaysOff");
    }
}
