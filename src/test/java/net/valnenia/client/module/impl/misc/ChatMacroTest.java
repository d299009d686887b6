package net.valnenia.client.module.impl.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.launch.Launcher;

/** Chat Macro's jobs through the launcher, the module on and its macros bound in the saved modules config. */
class ChatMacroTest {
    private static final String TRIES = "net.valnenia.client.module.impl.misc.ChatMacroTries#";

    @BeforeAll
    static void config() throws Exception {
        Path config = Files.createTempDirectory("chat-macro-test");
        Files.createDirectories(config.resolve("anubis"));
        Files.writeString(config.resolve("anubis/modules.json"), """
                {"version": 1, "modules": {"hud": {"enabled": true}, "chat-macro": {"enabled": true, "settings": {
                  "macro-1-key": 71, "macro-1-text": "  hello \\u00a7  world ", "macro-2-key": 1004, "macro-2-text": "/home  base",
                  "macro-3-key": 72, "macro-3-text": "   ", "macro-4-key": 74, "macro-4-text": "hidden"}}}}
                """);
        System.setProperty("fabric.configDir", config.toString());
    }

    @Test
    void sendsMessageAndCommandOnKeyAndMouse() throws Throwable {
        Launcher.runScenario(TRIES + "sendsOnKeyAndMouse");
    }

    @Test
    void opensTextInChatBox() throws Throwable {
        Launcher.runScenario(TRIES + "opensInChat");
    }

    @Test
    void refusesSendInsideCooldown() throws Throwable {
        Launcher.runScenario(TRIES + "cooldownRefusesSecondSend");
    }

    @Test
    void blankMacroAndOtherPressesSendNothing() throws Throwable {
        Launcher.runScenario(TRIES + "pressesThatSendNothing");
    }

    @Test
    void staysOutOfConfigsAndShareCodes() throws Throwable {
        Launcher.runScenario(TRIES + "staysOutOfConfigs");
    }

    @Test
    void normalizeStripsCollapsesAndTruncates() {
        assertEquals("a b", ChatMacroModule.normalize(" \u00a7a \t\n b "));
        assertEquals(256, ChatMacroModule.normalize("x".repeat(300)).length());
    }
}
