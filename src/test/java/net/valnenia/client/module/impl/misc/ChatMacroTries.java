package net.valnenia.client.module.impl.misc;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2535;
import net.minecraft.class_2596;
import net.minecraft.class_2678;
import net.minecraft.class_310;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_642;
import net.minecraft.class_7472;
import net.valnenia.client.config.ConfigProfiles;
import net.valnenia.client.config.ModuleCodes;
import net.valnenia.client.config.ProfileCodes;
import net.valnenia.client.config.ProfileException;
import net.valnenia.client.module.ModuleRegistry;
import net.valnenia.client.module.setting.ModeSetting;

/**
 * Chat Macro tries, run by ChatMacroTest through the launcher with the module on in the saved config:
 * G sends "hello world", mouse button 4 sends "/home base", H holds a blank macro, J is bound in slot 4 (past Slots).
 */
public final class ChatMacroTries {
    static class_310 mc;

    private ChatMacroTries() {}

    /** G sends the message (normalized, into the history); after the cooldown, mouse button 4 sends the command. */
    public static void sendsOnKeyAndMouse() throws Exception {
        class_2535 connection = join();
        Thread.sleep(1100);
        String out = shown(() -> press(71));
        check(out.contains("[send-chat] hello world") && mc.field_1705.method_1743().history.contains("hello world"), out);
        Thread.sleep(1100);
        out = shown(() -> click(4));
        check(out.contains("[send-command] /home base") && connection.sent.contains(new class_7472("home base")), out);
    }

    /** In "Open in Chat" mode the text opens in the chat box and nothing is sent. */
    public static void opensInChat() throws Exception {
        join();
        onPress().set("Open in Chat");
        String out = shown(() -> press(71));
        onPress().set("Send");
        check(mc.field_1755 instanceof class_408 chat && chat.text.equals("hello world") && !out.contains("[send-"), out);
    }

    /** A second send inside the cooldown is refused with the action-bar notice. */
    public static void cooldownRefusesSecondSend() throws Exception {
        join();
        Thread.sleep(1100);
        String out = shown(() -> { press(71); press(71); });
        check(out.split("\\[send-chat]", -1).length == 2 && out.contains("[actionbar] [Anubis Client] Chat Macro : On cooldown, "), out);
    }

    /** A blank macro, a slot past Slots, a release and a press with a screen open send nothing. */
    public static void pressesThatSendNothing() throws Exception {
        join();
        Thread.sleep(1100);
        String out = shown(() -> {
            press(72);
            press(74);
            key(71, 0);
            mc.method_1507(new class_437());
            press(71);
            mc.method_1507(null);
        });
        check(!out.contains("[send-"), out);
    }

    /** Left out of profiles and profile codes; its module code holds no texts and can't be pasted; the texts stay on disk. */
    public static void staysOutOfConfigs() throws Exception {
        ChatMacroModule macro = ModuleRegistry.get(ChatMacroModule.class);
        onPress().set("Open in Chat");
        onPress().set("Send");
        ConfigProfiles.getInstance().create("Mine");
        String profile = ProfileCodes.decode(ConfigProfiles.getInstance().shareCode("Mine")).toString();
        String code = ModuleCodes.copy(macro);
        String module = ProfileCodes.decode(code, "AnubisModule:", "none").toString();
        check(!profile.contains("chat-macro") && profile.contains("hud"), profile);
        check(module.contains("macro-1-key") && !module.contains("macro-1-text") && !module.contains("hello"), module);
        try {
            ModuleCodes.paste(macro, code);
            check(false, "pasted");
        } catch (ProfileException e) {
            check(e.getMessage().equals("Chat Macro can't be set by configs"), e.getMessage());
        }
        String saved = Files.readString(FabricLoader.getInstance().getConfigDir().resolve("anubis/modules.json"));
        check(saved.contains("/home  base"), saved);
    }

    private static ModeSetting onPress() {
        return (ModeSetting) ModuleRegistry.get(ChatMacroModule.class).settings().stream()
                .filter(s -> s.id().equals("on-press")).findFirst().orElseThrow();
    }

    /** Joins a server through the stand-in network and lets the loading screen close; returns the connection. */
    static class_2535 join() throws InterruptedException {
        mc = class_310.method_1551();
        class_2535 connection = new class_2535();
        new class_634(mc, connection, new class_642("Test", "localhost"));
        fromServer(connection, new class_2678());
        mc.method_1574();
        return connection;
    }

    /** A packet arrives on the network thread; the next frame applies it. */
    static void fromServer(class_2535 connection, class_2596<?> packet) throws InterruptedException {
        Thread network = new Thread(() -> connection.method_10770(packet), "Netty Client IO");
        network.start();
        network.join();
        mc.method_1523(false);
    }

    /** A key press and release, then a tick. */
    static void press(int key) {
        key(key, 1);
        key(key, 0);
        mc.method_1574();
    }

    static void key(int key, int action) {
        mc.field_1774.method_1466(mc.method_22683().method_4490(), key, 0, action, 0);
    }

    static void click(int button) {
        mc.field_1729.method_1601(mc.method_22683().method_4490(), button, 1, 0);
        mc.field_1729.method_1601(mc.method_22683().method_4490(), button, 0, 0);
        mc.method_1574();
    }

    /** What the game shows while the action runs (also passed on to the real output). */
    static String shown(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        System.setOut(new PrintStream(shown, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        out.print(shown);
        return shown.toString();
    }

    static void check(boolean ok, String what) {
        if (!ok) throw new AssertionError(what);
    }
}
