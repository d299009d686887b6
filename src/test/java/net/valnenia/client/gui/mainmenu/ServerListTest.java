/*
 * Runs each custom-server-list job in ServerListTries through the launcher, one scenario per test.
 * Before any of them, the Fabric config directory points at a fresh temporary directory whose
 * modules.json enables Custom Screens. Both the guard and off files are deleted first, so no job
 * starts as if an earlier launch had crashed.
 */
package net.valnenia.client.gui.mainmenu;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.launch.Launcher;

/** The custom server list's jobs through the launcher, Custom Screens on through the saved modules config. */
class ServerListTest {
    @BeforeAll
    static void customScreensOn() throws Exception {
        Path config = Files.createTempDirectory("serverlist-test");
        Files.createDirectories(config.resolve("anubis"));
        Files.writeString(config.resolve("anubis/modules.json"),
                "{\"version\": 1, \"modules\": {\"custom-screens\": {\"enabled\": true}}}");
        System.setProperty("fabric.configDir", config.toString());
        Files.deleteIfExists(Path.of("config", "anubis", ".serverlist-open"));
        Files.deleteIfExists(Path.of("config", "anubis", ".serverlist-off"));
    }

    /**
     * A scenario id is the ServerListTries class name, a '#', and the name of one of its public
     * static jobs.
     */
    private static void run(String job) throws Throwable {
        Launcher.runScenario("net.valnenia.client.gui.mainmenu.ServerListTries#" + job);
    }

    @Test void opensAsList() throws Throwable { run("showsList"); }

    @Test void clickSelects() throws Throwable { run("select"); }

    @Test void doubleClickJoins() throws Throwable { run("doubleClickJoin"); }

    @Test void headerButtons() throws Throwable { run("headerButtons"); }

    @Test void cardIconsEditAndDelete() throws Throwable { run("cardIcons"); }
}
