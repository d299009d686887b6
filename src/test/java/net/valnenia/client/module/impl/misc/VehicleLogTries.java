package net.valnenia.client.module.impl.misc;

import static net.valnenia.client.module.impl.misc.ChatMacroTries.check;
import static net.valnenia.client.module.impl.misc.ChatMacroTries.fromServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10182;
import net.minecraft.class_10264;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2661;
import net.minecraft.class_2692;
import net.minecraft.class_2708;
import net.minecraft.class_2752;
import net.minecraft.class_2777;
import net.minecraft.class_310;
import net.minecraft.class_8042;
import net.valnenia.client.event.EventPriority;
import net.valnenia.client.event.Stage;
import net.valnenia.client.event.impl.PacketSendEvent;
import net.valnenia.client.module.ModuleRegistry;
import net.valnenia.client.module.impl.movement.BoatFlyModule;
import net.valnenia.client.module.impl.movement.BoatNoclipModule;

/** Vehicle Log tries, run by VehicleLogTest through the launcher; Boat Fly is on through the saved config. */
public final class VehicleLogTries {
    private static class_310 mc;
    private static class_2535 connection;
    private static class_1297 boat;
    private static VehicleLogModule log;

    private VehicleLogTries() {}

    /** The header, a mount row on the tick the player got in, a dismount row when the server lets them out. */
    public static void mountAndDismount() throws Exception {
        start();
        fromServer(connection, new class_2752(boat.method_5628()));
        mc.method_1574();
        log.setEnabled(false);
        List<String> rows = rows();
        check(rows.get(0).equals("t_ms,tick,dir,type,x,y,z,dx,dy,dz,info"), rows.get(0));
        check(find(rows, "local,mount").equals("local,mount,0.50000,0.00000,0.50000,,,,id=" + boat.method_5628()
                + " entity.minecraft.oak_boat") && find(rows, "local,dismount").equals("local,dismount,,,,,,,"), rows.toString());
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
        List<String> out = rows().stream().filter(r -> r.contains(",out,move_vehicle,")).map(VehicleLogTries::cols).toList();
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
        fromServer(connection, new class_8042(List.of(
                new class_2692(new class_243(2, 0, 0.5)),
                new class_2708(7, new class_10182(new class_243(0, 1, 0)), Set.of("y")),
                new class_2777(other.method_5628(), new class_10182(new class_243(5, 0, 5))),
                new class_2777(id, new class_10182(new class_243(3, 0, 0.5))),
                new class_10264(id, new class_10182(new class_243(4, 0, 0.5))),
                new class_2752(id, me, other.method_5628()))));
        fromServer(connection, new class_2661(class_2561.method_43470("Kicked, for\nflying")));
        log.setEnabled(false);
        List<String> in = rows().stream().filter(r -> r.contains(",in,")).map(VehicleLogTries::cols).toList();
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
        fromServer(connection, new class_2752(boat.method_5628()));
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

    /**
     * Joins, with a floor and a loaded chunk, and a boat the player gets into (one tick later); Vehicle Log is switched
     * on as the click GUI would (its on/off state is not saved, so the saved config's "enabled" must not have).
     */
    private static void start() throws Exception {
        connection = ChatMacroTries.join();
        mc = class_310.method_1551();
        mc.field_1687.solids.add(new class_238(-64, -1, -64, 64, 0, 64));
        mc.field_1687.method_2935().load(0, 0);
        boat = new class_1297(mc.field_1687);
        boat.type = new class_1299<>("entity.minecraft.oak_boat");
        boat.method_5814(0.5, 0, 0.5);
        mc.field_1687.entities.add(boat);
        log = ModuleRegistry.get(VehicleLogModule.class);
        check(!log.isEnabled(), "on before switched on");
        log.setEnabled(true);
        fromServer(connection, new class_2752(boat.method_5628(), mc.field_1724.method_5628()));
        mc.method_1574();
    }

    private static List<String> rows() throws Exception {
        try (Stream<Path> files = Files.list(FabricLoader.getInstance().getConfigDir().resolve("anubis/vehicle-logs"))) {
            return Files.readAllLines(files.max(Comparator.naturalOrder()).orElseThrow());
        }
    }

    private static String find(List<String> rows, String kind) {
        return rows.stream().map(VehicleLogTries::cols).filter(r -> r.startsWith(kind + ",")).findFirst().orElse("");
    }

    /** A row without its time and tick columns; its 11 columns checked. */
    private static String cols(String row) {
        check(row.split(",", -1).length == 11, "columns of " + row);
        return row.substring(row.indexOf(',', row.indexOf(',') + 1) + 1);
    }
}
