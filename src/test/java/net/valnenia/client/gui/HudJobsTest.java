/*
 * Each test names one public static method of HudTries as "class#method" and leaves the run to
 * Launcher.runScenario, so a scenario can be added by writing the method there and one line here.
 * The tests share no state in this class, and none of them depends on another running first.
 */
package net.valnenia.client.gui;

import org.junit.jupiter.api.Test;
import standin.launch.Launcher;

/** The HUD jobs and the rules they rest on, each a try in the stand-in game (HudTries). */
class HudJobsTest {
    /**
     * The method name is joined to the fully qualified HudTries name, so a renamed or mistyped
     * scenario only shows up when the test runs.
     */
    private static void run(String method) throws Throwable {
        Launcher.runScenario("net.valnenia.client.gui.HudTries#" + method);
    }

    @Test void toastStyles() throws Throwable { run("toastStyles"); }

    @Test void toastQueueAndStacking() throws Throwable { run("toastQueueAndStacking"); }

    @Test void frameTiming() throws Throwable { run("frameTiming"); }

    @Test void textureRetirement() throws Throwable { run("textureRetirement"); }

    @Test void hudEditorSavesOnClose() throws Throwable { run("hudEditorSavesOnClose"); }

    @Test void gifAdvances() throws Throwable { run("gifAdvances"); }

    @Test void emblemAtHeight() throws Throwable { run("emblemAtHeight"); }

    @Test void chromeCard() throws Throwable { run("chromeCard"); }

    @Test void moduleListRows() throws Throwable { run("moduleListRows"); }

    @Test void worldLabels() throws Throwable { run("worldLabels"); }
}
