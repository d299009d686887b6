/*
 * Sets up a start that follows a crash while the custom server list was open, then runs two
 * launcher scenarios in declared order. Before either test, a fresh temporary Fabric config
 * directory gets a modules.json with Custom Screens enabled. The working directory's config/anubis
 * gets the open-guard file and loses the off file. The first scenario checks that the leftover
 * guard switches the list off until the module is toggled; the failed-frame scenario must follow
 * it.
 */
package net.valnenia.client.gui.mainmenu;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.launch.Launcher;

/** Started over the guard a crash left: the list stays off until Custom Screens is turned off and on. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerListGuardTest {
    @BeforeAll
    static void crashedLastTime() throws Exception {
        Path config = Files.createTempDirectory("serverlist-guard");
        Files.createDirectories(config.resolve("anubis"));
        Files.writeString(config.resolve("anubis/modules.json"),
                "{\"version\": 1, \"modules\": {\"custom-screens\": {\"enabled\": true}}}");
        // Set before either scenario launches, so the client reads this modules.json.
        System.setProperty("fabric.configDir", config.toString());
        Files.createDirectories(Path.of("config", "anubis"));
        // Clearing a previous run's off file leaves the guard as the only crash marker.
        Files.deleteIfExists(Path.of("config", "anubis", ".serverlist-off"));
        Files.writeString(Path.of("config", "anubis", ".serverlist-open"), "open");
    }

    @Test
    @Order(1)
    void leftoverGuardTurnsListOff() throws Throwable {
        Launcher.runScenario("net.valnenia.client.gui.mainmenu.ServerListTries#guardTurnsListOff");
    }

    /** Last: the failure it causes lasts for the JVM. */
    @Test
    @Order(2)
    void failedFrameBringsVanillaBack() throws Throwable {
        Launcher.runScenario("net.valnenia.client.gui.mainmenu.ServerListTries#failedFrameFallsBack");
    }
}
