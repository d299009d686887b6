/*
 * Runs each Player Bypass 2 scenario through the launcher, after saving a modules config in a
 * fresh temporary directory that turns the module on with sens 5. Each test names one static
 * method of PlayerBypass2Tries.
 */
package net.valnenia.client.module.impl.misc;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.launch.Launcher;

/** Player Bypass 2 through the launcher, on through the saved modules config: its job and the signal rules. */
class PlayerBypass2Test {
    /**
     * A scenario name is this prefix followed by a method name, as in "...PlayerBypass2Tries#job".
     */
    private static final String TRIES = "net.valnenia.client.module.impl.misc.PlayerBypass2Tries#";

    @BeforeAll
    static void config() throws Exception {
        Path config = Files.createTempDirectory("pb2-test");
        Files.createDirectories(config.resolve("anubis"));
        // The saved sens 5 is the starting Sensitivity the scenarios check against.
        Files.writeString(config.resolve("anubis/modules.json"), """
                {"version": 1, "modules": {"player-bypass-2": {"enabled": true, "settings": {"sens": 5}}}}
                """);
        // This is set only after the file exists, so the module config is read from the temporary
        // directory.
        System.setProperty("fabric.configDir", config.toString());
    }

    @Test
    void reportsActivityInRingChunks() throws Throwable {
        Launcher.runScenario(TRIES + "job");
    }

    @Test
    void signalsFadeOverTheMemory() throws Throwable {
        Launcher.runScenario(TRIES + "decay");
    }

    @Test
    void silentChunksWithEntitiesAreFrozen() throws Throwable {
        Launcher.runScenario(TRIES + "frozen");
    }

    @Test
    void strongIsolatedActivityPinsOnce() throws Throwable {
        Launcher.runScenario(TRIES + "pins");
    }

    @Test
    void sensitivitySetsThresholdAndPeaksAlertOncePerCluster() throws Throwable {
        Launcher.runScenario(TRIES + "sensitivityAndPeaks");
    }
}
