package net.valnenia.client.module.impl.combat;

import org.junit.jupiter.api.Test;

import standin.launch.Launcher;

/** The melee helpers' rules, in the stand-in game (the mixin accessors need the launcher's loader). */
class MeleeRulesTest {
    private static final String TRIES = "net.valnenia.client.module.impl.combat.MeleeRulesTries#";

    @Test
    void slotReturnAndLock() throws Throwable {
        Launcher.runScenario(TRIES + "slotReturn");
    }

    @Test
    void actionsMarkOnlyThisTick() throws Throwable {
        Launcher.runScenario(TRIES + "thisTick");
    }

    @Test
    void shieldsAndLines() throws Throwable {
        Launcher.runScenario(TRIES + "shieldsAndLines");
    }
}
