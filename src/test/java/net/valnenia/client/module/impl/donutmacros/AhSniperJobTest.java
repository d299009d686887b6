package net.valnenia.client.module.impl.donutmacros;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.launch.Launcher;

class AhSniperJobTest {
    /** Saved module config: on, sniping diamonds under 110 each with an hour left, at most 2 buys, selling at 150. */
    private static final String SAVED = "{\"version\":1,\"modules\":{\"ah-sniper\":{\"enabled\":true,\"settings\":{"
            + "\"search\":\"diamond\",\"item\":\"diamond\",\"max-price\":\"110\",\"min-minutes\":60,\"refresh-ms\":400,"
            + "\"settle-ms\":100,\"max-buys\":2,\"sell-price\":\"150\"}}}}";

    @Test
    void job() throws Throwable {
        Path config = Files.createTempDirectory("ah-sniper");
        Files.createDirectories(config.resolve("anubis"));
        Files.writeString(config.resolve("anubis/modules.json"), SAVED);
        System.setProperty("fabric.configDir", config.toString());
        Launcher.runScenario("net.valnenia.client.module.impl.donutmacros.AhSniperTries#job");
    }
}
