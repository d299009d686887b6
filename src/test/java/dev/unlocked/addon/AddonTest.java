/*
 * Runs the Unlocked addon's scenarios inside the launched game. Before any of them, it writes a
 * temporary saved modules config with two modules on, and it leaves the working-folder markers in
 * the state a crash leaves them: the list is switched off and has no open-guard. Each test hands
 * one AddonTries method name to Launcher.runScenario, which reports a failed check as a thrown
 * error.
 */
package dev.unlocked.addon;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.launch.Launcher;

/** The addon's jobs through the launcher, its modules on through the saved modules config. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AddonTest {
    @BeforeAll
    static void savedOn() throws Exception {
        Path config = Files.createTempDirectory("addon-test");
        // The saved modules config has to sit at anubis/modules.json under the config folder, so
        // the subfolder is made first.
        Files.createDirectories(config.resolve("anubis"));
        Files.writeString(config.resolve("anubis/modules.json"), "{\"version\": 1, \"modules\": {"
                + "\"tunnel-base-finder\": {\"enabled\": true}, \"suspicious-esp\": {\"enabled\": true}}}");
        // The launched game resolves its config folder from this property, so it must be set
        // before any scenario runs.
        System.setProperty("fabric.configDir", config.toString());
        // The server list's crash files lie in the working folder: a crash switched it off last time.
        Files.createDirectories(Path.of("config/anubis"));
        // No open-guard and an off marker make the start that customScreens checks: Custom Screens
        // off and the list switched off.
        Files.deleteIfExists(Path.of("config/anubis/.serverlist-open"));
        Files.writeString(Path.of("config/anubis/.serverlist-off"), "crashed");
    }

    /**
     * Order 1 runs first, before tunnels and suspicious switch the two saved modules on or off, so
     * it sees them as the saved config left them.
     */
    @Test
    @Order(1)
    void addonLoadedAndModulesRegistered() throws Throwable {
        Launcher.runScenario("dev.unlocked.addon.AddonTries#addonLoaded");
    }

    @Test
    void tunnelsFoundCaveNot() throws Throwable {
        Launcher.runScenario("dev.unlocked.addon.AddonTries#tunnels");
    }

    @Test
    void suspiciousBlocksBelowY() throws Throwable {
        Launcher.runScenario("dev.unlocked.addon.AddonTries#suspicious");
    }

    @Test
    void friendsOnAListedServer() throws Throwable {
        Launcher.runScenario("dev.unlocked.addon.AddonTries#friendsOnServer");
    }

    @Test
    void customScreensOnAndOff() throws Throwable {
        Launcher.runScenario("dev.unlocked.addon.AddonTries#customScreens");
    }
}
