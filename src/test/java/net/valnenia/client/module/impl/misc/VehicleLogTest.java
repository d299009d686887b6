package net.valnenia.client.module.impl.misc;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.launch.Launcher;

/** Vehicle Log's jobs through the launcher; Boat Fly on in the saved config, Vehicle Log's saved "enabled" ignored. */
class VehicleLogTest {
    private static final String TRIES = "net.valnenia.client.module.impl.misc.VehicleLogTries#";

    @BeforeAll
    static void config() throws Exception {
        Path config = Files.createTempDirectory("vehicle-log-test");
        Files.createDirectories(config.resolve("anubis"));
        Files.writeString(config.resolve("anubis/modules.json"),
                "{\"version\": 1, \"modules\": {\"boat-fly\": {\"enabled\": true}, \"vehicle-log\": {\"enabled\": true}}}");
        System.setProperty("fabric.configDir", config.toString());
    }

    @Test
    void writesHeaderMountAndDismount() throws Throwable {
        Launcher.runScenario(TRIES + "mountAndDismount");
    }

    @Test
    void writesOutgoingMovesWithMode() throws Throwable {
        Launcher.runScenario(TRIES + "outgoingMoves");
    }

    @Test
    void writesEachIncomingKindAndUnpacksBundles() throws Throwable {
        Launcher.runScenario(TRIES + "incomingPackets");
    }

    @Test
    void stopsCleanlyAndOffWithoutFile() throws Throwable {
        Launcher.runScenario(TRIES + "stopsCleanly");
    }
}
