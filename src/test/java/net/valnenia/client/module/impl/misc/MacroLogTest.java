package net.valnenia.client.module.impl.misc;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.launch.Launcher;

/** Chat Macro's and Vehicle Log's jobs through the launcher; the saved config has Vehicle Log on, which must not count. */
class MacroLogTest {
    @BeforeAll
    static void config() throws Exception {
        Path config = Files.createTempDirectory("macro-log-test");
        Files.createDirectories(config.resolve("anubis"));
        Files.writeString(config.resolve("anubis/modules.json"), """
                {"version": 1, "modules": {"hud": {"enabled": true}, "chat-macro": {"enabled": true, "settings": {
                  "macro-1-key": 71, "macro-1-text": "  hello \\u00a7  world ", "macro-2-key": 1004, "macro-2-text": "/home  base",
                  "macro-3-key": 72, "macro-3-text": "   ", "macro-4-key": 74, "macro-4-text": "hidden"}},
                  "boat-fly": {"enabled": true}, "vehicle-log": {"enabled": true}}}
                """);
        System.setProperty("fabric.configDir", config.toString());
    }

    private static void run(String method) throws Throwable {
        Launcher.runScenario("net.valnenia.client.module.impl.misc.MacroLogTries#" + method);
    }

    @Test void chatMacroSendsMessageAndCommandOnKeyAndMouse() throws Throwable { run("sendsOnKeyAndMouse"); }

    @Test void chatMacroOpensTextInChatBox() throws Throwable { run("opensInChat"); }

    @Test void chatMacroRefusesSendInsideCooldown() throws Throwable { run("cooldownRefusesSecondSend"); }

    @Test void chatMacroBlankAndOtherPressesSendNothing() throws Throwable { run("pressesThatSendNothing"); }

    @Test void chatMacroStaysOutOfConfigsAndShareCodes() throws Throwable { run("staysOutOfConfigs"); }

    @Test void vehicleLogWritesHeaderMountAndDismount() throws Throwable { run("mountAndDismount"); }

    @Test void vehicleLogWritesOutgoingMovesWithMode() throws Throwable { run("outgoingMoves"); }

    @Test void vehicleLogWritesEachIncomingKindAndUnpacksBundles() throws Throwable { run("incomingPackets"); }

    @Test void vehicleLogStopsCleanlyAndOffWithoutFile() throws Throwable { run("stopsCleanly"); }
}
