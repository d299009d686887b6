/*
 * Starts the game once, in a temporary config folder whose saved modules config has the HUD module
 * on. It catches everything written to standard error during that first scenario, so the tests can
 * search the start log afterwards. A failure of the first scenario is stored rather than thrown
 * from @BeforeAll. Only savedModuleIsOnAtStart then fails, and the other tests still run against
 * the caught log. The remaining tests each run one StartTries scenario through the launcher.
 */
package net.valnenia.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.launch.Launcher;

/** The start through the launcher, in a config folder whose saved modules config has the HUD module on. */
class StartTest {
    private static String startLog;
    private static Throwable savedModuleOn;

    @BeforeAll
    static void start() throws Throwable {
        Path config = Files.createTempDirectory("start-test");
        Files.createDirectories(config.resolve("anubis"));
        Files.writeString(config.resolve("anubis/modules.json"), "{\"version\": 1, \"modules\": {\"hud\": {\"enabled\": true}}}");
        System.setProperty("fabric.configDir", config.toString());
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The start writes its log to standard error. Swapping in a buffer here captures it, and
        // the finally block puts the real stream back even when the scenario throws.
        System.setErr(new PrintStream(log, true));
        try {
            Launcher.runScenario("net.valnenia.client.StartTries#savedModuleOn");
        } catch (Throwable e) {
            savedModuleOn = e;
        } finally {
            System.setErr(err);
        }
        startLog = log.toString();
        // The caught log is printed to the real standard error, so it still shows in the test
        // output.
        err.print(startLog);
    }

    @Test
    void startLogsModules() {
        assertTrue(startLog.contains("[Anubis] Started with modules: HUD"), startLog);
    }

    @Test
    void savedModuleIsOnAtStart() throws Throwable {
        // The error caught during the start is rethrown here, so the start's failure is reported
        // under this test alone.
        if (savedModuleOn != null) throw savedModuleOn;
    }

    @Test
    void addonLoadedAndOverlappingOneRefused() throws Throwable {
        Launcher.runScenario("net.valnenia.client.StartTries#addonsLoaded");
        // The refusal of the overlapping addon happened during the start, so it is looked for in
        // the log caught then, not in this scenario's output.
        assertTrue(startLog.contains("overlaps Vanta' own (net.valnenia.client)"), startLog);
    }

    @Test
    void keyPressReachesModule() throws Throwable {
        Launcher.runScenario("net.valnenia.client.StartTries#keyPressReachesModule");
    }

    @Test
    void pinnedProfileLoadsOnJoin() throws Throwable {
        Launcher.runScenario("net.valnenia.client.StartTries#pinnedProfileLoadsOnJoin");
    }
}
