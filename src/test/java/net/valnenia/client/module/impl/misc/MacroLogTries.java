package net.valnenia.client.module.impl.misc;

import static net.valnenia.client.Tries.check;
import static net.valnenia.client.Tries.shown;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;
import net.valnenia.client.config.ConfigProfiles;
import net.valnenia.client.config.ModuleCodes;
import net.valnenia.client.config.ProfileCodes;
import net.valnenia.client.config.ProfileException;
import net.valnenia.client.event.EventPriority;
import net.valnenia.client.event.Stage;
import net.valnenia.client.event.impl.PacketSendEvent;
import net.valnenia.client.module.ModuleRegistry;
import net.valnenia.client.module.impl.movement.BoatFlyModule;
import net.valnenia.client.module.impl.movement.BoatNoclipModule;
import net.valnenia.client.module.setting.ModeSetting;

/**
 * Tries run by MacroLogTest with its saved config: Chat Macro on, G sends "hello world", mouse button 4 "/home base",
 * H is blank, J is in slot 4 (past Slots); Boat Fly on. Vehicle Log is switched on as the click GUI would.
 */
public final class MacroLogTries {
    private static class_310 mc;
    private static class_2535 connection;
    private static class_1297 boat;
    private static VehicleLogModule log;

    private MacroLogTries() {}

    /** G sends the message (normalized, into the history); after the cooldown, mouse button 4 sends the command. */
    public static void sendsOnKeyAndMouse() throws Exception {
        join();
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

    /** Out of profiles and their codes; its module code has no texts and can't be pasted; the texts stay on disk. */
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
        } catch (ProfileException expected) {
        }
        String saved = Files.readString(FabricLoader.getInstance().getConfigDir().resolve("anubis/modules.json"));
        check(saved.contains("/home  base"), saved);
    }

    /** The header, a mount row on the tick the player got in, a dismount row when the server lets them out. */
    public static void mountAndDismount() throws Exception {
        start();
        fromServer(new class_2752(boat.method_5628()));
        mc.method_1574();
        log.setEnabled(false);
        List<String> rows = rows().stream().filter(r -> !r.contains(",out,")).map(MacroLogTries::cols).toList();
        check(rows.equals(List.of("dir,type,x,y,z,dx,dy,dz,info", "local,mount,0.50000,0.00000,0.50000,,,,id="
                + boat.method_5628() + " entity.minecraft.oak_boat", "in,set_passengers,,,,,,,passengers=[]",
                "local,dismount,,,,,,,")), rows.toString());
    }

    /** Each vehicle move sent is a row with the mode and the delta from the last one sent; a cancelled one is not. */
    public static void outgoingMoves() throws Exception {
        start();
        boat.method_5814(1.5, 0, 0.5);
        mc.method_1574();
        ModuleRegistry.get(BoatFlyModule.class).setEnabled(false);
        ModuleRegistry.get(BoatNoclipModule.class).setEnabled(true);
        mc.method_1574();
        ModuleRegistry.get(BoatNoclipModule.class).setEnabled(false);
        Object canceller = new Object();
        PacketSendEvent.TYPE.listen(canceller, Stage.PRE, EventPriority.HIGH, PacketSendEvent::cancel);
        mc.method_1574();
        PacketSendEvent.TYPE.remove(canceller);
        mc.method_1574();
        log.setEnabled(false);
        ModuleRegistry.get(BoatFlyModule.class).setEnabled(true);
        List<String> out = rows().stream().filter(r -> r.contains(",out,move_vehicle,")).map(MacroLogTries::cols).toList();
        check(out.size() == 4 && out.get(0).startsWith("out,move_vehicle,0.50000,0.00000,0.50000,,,,mode=fly ground=")
                && out.get(1).startsWith("out,move_vehicle,1.50000,0.00000,0.50000,1.00000,0.00000,0.00000,mode=fly ")
                && out.get(2).contains(",mode=noclip ") && out.get(3).contains(",0.00000,0.00000,0.00000,mode=none ")
                && out.get(0).endsWith(" colliding=false noPhysics=false loaded=true"), out.toString());
    }

    /** Incoming packets, a bundle unpacked, each kind a row; other entities' moves are left out; commas kept out of info. */
    public static void incomingPackets() throws Exception {
        start();
        class_1297 other = new class_1297(mc.field_1687);
        mc.field_1687.entities.add(other);
        int id = boat.method_5628(), me = mc.field_1724.method_5628();
        fromServer(new class_8042(List.of(
                new class_2692(new class_243(2, 0, 0.5)),
                new class_2708(7, new class_10182(new class_243(0, 1, 0)), Set.of("y")),
                new class_2777(other.method_5628(), new class_10182(new class_243(5, 0, 5))),
                new class_2777(id, new class_10182(new class_243(3, 0, 0.5))),
                new class_10264(id, new class_10182(new class_243(4, 0, 0.5))),
                new class_2752(id, me, other.method_5628()))));
        fromServer(new class_2661(class_2561.method_43470("Kicked, for\nflying")));
        log.setEnabled(false);
        List<String> in = rows().stream().filter(r -> r.contains(",in,")).map(MacroLogTries::cols).toList();
        check(in.equals(List.of("in,move_vehicle,2.00000,0.00000,0.50000,1.50000,0.00000,0.00000,",
                "in,player_position,0.00000,1.00000,0.00000,-0.50000,1.00000,-0.50000,teleport_id=7 relative=true",
                "in,teleport_entity,3.00000,0.00000,0.50000,2.50000,0.00000,0.00000,",
                "in,position_sync,4.00000,0.00000,0.50000,3.50000,0.00000,0.00000,",
                "in,set_passengers,,,,,,,passengers=[" + me + "; " + other.method_5628() + "]",
                "in,disconnect,,,,,,,Kicked; for flying")), in.toString());
    }

    /** Switched off, it writes nothing more; where its folder can't be made, it switches itself off. */
    public static void stopsCleanly() throws Exception {
        start();
        log.setEnabled(false);
        int written = rows().size();
        fromServer(new class_2752(boat.method_5628()));
        mc.method_1574();
        check(rows().size() == written, "written after off");
        Path dir = FabricLoader.getInstance().getConfigDir().resolve("anubis/vehicle-logs");
        Path moved = Files.move(dir, dir.resolveSibling("kept-logs"));
        Files.writeString(dir, "not a folder");
        try {
            log.setEnabled(true);
            check(!log.isEnabled(), "on without a log file");
        } finally {
            Files.delete(dir);
            Files.move(moved, dir);
        }
    }

    /** Joins a world with a floor, a loaded chunk and a boat; Vehicle Log on (not by the saved config); gets in. */
    private static void start() throws Exception {
        join();
        mc.field_1687.solids.add(new class_238(-64, -1, -64, 64, 0, 64));
        mc.field_1687.method_2935().load(0, 0);
        boat = new class_1297(mc.field_1687);
        boat.type = new class_1299<>("entity.minecraft.oak_boat");
        boat.method_5814(0.5, 0, 0.5);
        mc.field_1687.entities.add(boat);
        log = ModuleRegistry.get(VehicleLogModule.class);
        check(!log.isEnabled(), "on before switched on");
        log.setEnabled(true);
        fromServer(new class_2752(boat.method_5628(), mc.field_1724.method_5628()));
        mc.method_1574();
    }

    private static List<String> rows() throws Exception {
        try (Stream<Path> files = Files.list(FabricLoader.getInstance().getConfigDir().resolve("anubis/vehicle-logs"))) {
            return Files.readAllLines(files.max(Comparator.naturalOrder()).orElseThrow());
        }
    }

    /** A row without its time and tick columns; its 11 columns checked. */
    private static String cols(String row) {
        check(row.split(",", -1).length == 11, "columns of " + row);
        return row.substring(row.indexOf(',', row.indexOf(',') + 1) + 1);
    }

    private static ModeSetting onPress() {
        return (ModeSetting) ModuleRegistry.get(ChatMacroModule.class).settings().stream()
                .filter(s -> s.id().equals("on-press")).findFirst().orElseThrow();
    }

    /** Joins a server through the stand-in network and lets the loading screen close. */
    static void join() throws InterruptedException {
        mc = class_310.method_1551();
        connection = new class_2535();
        new class_634(mc, connection, new class_642("Test", "localhost"));
        fromServer(new class_2678());
        mc.method_1574();
    }

    /** A packet arrives on the network thread; the next frame applies it. */
    static void fromServer(class_2596<?> packet) throws InterruptedException {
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
}
