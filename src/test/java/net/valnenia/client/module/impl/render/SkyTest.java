package net.valnenia.client.module.impl.render;

import org.junit.jupiter.api.Test;
import standin.launch.Launcher;

/** The sky effects' jobs, run in the stand-in game by SkyTries. */
class SkyTest {
    @Test
    void auroraDrawsItsCurtains() throws Throwable {
        Launcher.runScenario("net.valnenia.client.module.impl.render.SkyTries#aurora");
    }

    @Test
    void peepSkyLoadsFadesKeepsClearDrawsAndCloses() throws Throwable {
        Launcher.runScenario("net.valnenia.client.module.impl.render.SkyTries#peep");
    }
}
