/*
 * Runs each scenario method of CombatTries through Launcher.runScenario, naming it as class plus
 * "#" plus method. Before the first test, a temporary directory gets an anubis/modules.json that
 * switches on the five modules under test with the settings the scenarios expect. The
 * fabric.configDir property then points there, so the file is in place before any scenario starts.
 */
package net.valnenia.client.module.impl.combat;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.launch.Launcher;

/** The combat modules' jobs through the launcher, each module on through the saved modules config. */
class CombatTest {
    /**
     * Prefix for runScenario: the scenario class name, a "#", then the method name.
     */
    private static final String TRIES = "net.valnenia.client.module.impl.combat.CombatTries#";

    @BeforeAll
    static void config() throws Exception {
        Path config = Files.createTempDirectory("combat-test");
        Files.createDirectories(config.resolve("anubis"));
        // Hold 2 matches the two released ticks in the W Tap scenario. Lunge key 82 is GLFW_KEY_R,
        // the key the spear scenario presses.
        Files.writeString(config.resolve("anubis/modules.json"), """
                {"version": 1, "modules": {
                  "w-tap-recode": {"enabled": true, "settings": {"hold": 2}},
                  "mace": {"enabled": true, "settings": {"smash-assist": true, "breach-swap": true, "mobs": true}},
                  "spear-swap": {"enabled": true, "settings": {"lunge-key": 82, "reach-poke": true}},
                  "fast-use": {"enabled": true},
                  "auto-eat": {"enabled": true}}}
                """);
        System.setProperty("fabric.configDir", config.toString());
    }

    @Test
    void wTapReleasesForwardAfterSprintHit() throws Throwable {
        Launcher.runScenario(TRIES + "wTap");
    }

    @Test
    void maceSwapsAndSmashAssistHits() throws Throwable {
        Launcher.runScenario(TRIES + "mace");
    }

    @Test
    void spearSwapLungesWarnsAndPokes() throws Throwable {
        Launcher.runScenario(TRIES + "spear");
    }

    @Test
    void fastUseShortensUseDelay() throws Throwable {
        Launcher.runScenario(TRIES + "fastUse");
    }

    @Test
    void autoEatEatsBestFoodAndReturnsSlot() throws Throwable {
        Launcher.runScenario(TRIES + "autoEat");
    }
}
