package net.valnenia.client.gui.mainmenu;

import static net.valnenia.client.Tries.check;
import static net.valnenia.client.Tries.shown;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import dev.unlocked.addon.CustomScreensModule;
import imgui.ImFont;
import imgui.ImGui;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_410;
import net.minecraft.class_412;
import net.minecraft.class_420;
import net.minecraft.class_422;
import net.minecraft.class_437;
import net.minecraft.class_4185;
import net.minecraft.class_4267;
import net.minecraft.class_500;
import net.minecraft.class_641;
import net.minecraft.class_642;
import net.minecraft.class_746;
import net.valnenia.client.config.FriendStore;
import net.valnenia.client.module.ModuleRegistry;
import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

/**
 * The custom server list's jobs, run after the start by ServerListTest (or the launcher's --scenario) with Custom
 * Screens on. The list is laid out for the 1280x720 window at scale 1: 920 px column from x 180, cards 116 px
 * tall every 130 px from y 123.
 */
public final class ServerListTries {
    static final Path GUARD = Path.of("config", "anubis", ".serverlist-open");
    static final Path OFF = Path.of("config", "anubis", ".serverlist-off");
    private static final class_437 TITLE = new class_437();
    private static class_642[] servers;

    private ServerListTries() {}

    /**
     * The list shows over the vanilla screen, a friend playing on a listed server too: its buttons moved away, the
     * cards drawn, the guard written while it is open and gone once it is closed.
     */
    public static void showsList() throws Exception {
        FriendStore.getInstance().add("Alice");
        class_500 screen = open();
        check(Files.exists(GUARD), "no guard file while the list is open");
        for (class_364 child : screen.method_25396()) check(((class_339) child).method_46426() == -10000, "vanilla button left in place");
        check(ImGui.getDrawData().getTotalVtxCount() > 1000, "little drawn: " + ImGui.getDrawData().getTotalVtxCount());
        ByteBuffer px = BufferUtils.createByteBuffer(4);
        GL11.glReadPixels(400, 720 - 150, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, px);
        check((px.get(0) & 0xFF) < 20 && (px.get(2) & 0xFF) < 20, "card not dark: " + (px.get(0) & 0xFF) + "," + (px.get(2) & 0xFF));
        class_310.method_1551().method_1507(TITLE);
        check(!Files.exists(GUARD), "guard left after closing");
    }

    /** Clicking a card selects its server in the vanilla list, which arms join, edit and delete. */
    public static void select() throws Exception {
        class_500 screen = open();
        click(400, card(1));
        check(selected(screen) == servers[1], "vanilla selection " + selected(screen));
        check(((class_4185) get(screen, "field_3050")).field_22763 && ((class_4185) get(screen, "field_3041")).field_22763, "buttons not armed");
    }

    /** A double click on a card joins its server through the vanilla join. */
    public static void doubleClickJoin() throws Exception {
        open();
        click(400, card(0), 2);
        check(class_310.method_1551().field_1755 instanceof class_412 c && c.server == servers[0], "not joining: " + class_310.method_1551().field_1755);
    }

    /** The header buttons, each on a fresh list: Refresh, Direct Connect, Add Server, and Back to the screen before. */
    public static void headerButtons() throws Exception {
        class_310 mc = class_310.method_1551();
        class_500 screen = open();
        click(1100 - width("Refresh") / 2 - 15, 78);
        check(mc.field_1755 instanceof class_500 again && again != screen, "not refreshed: " + mc.field_1755);
        open();
        click(1100 - width("Refresh") - 38 - width("Direct Connect") / 2 - 15, 78);
        check(mc.field_1755 instanceof class_420, "no direct connect: " + mc.field_1755);
        open();
        click(1100 - width("Refresh") - width("Direct Connect") - 76 - width("Add Server") / 2 - 15, 78);
        check(mc.field_1755 instanceof class_422 s && key(s.method_25440()).equals("manageServer.add.title"), "no add screen: " + mc.field_1755);
        open();
        click(240, 682);
        check(mc.field_1755 == TITLE, "not back: " + mc.field_1755);
    }

    /** The pencil on a hovered card edits that server; the bin asks to delete it. */
    public static void cardIcons() throws Exception {
        class_310 mc = class_310.method_1551();
        open();
        click(830, card(2));
        check(mc.field_1755 instanceof class_422 s && s.server == servers[2]
                && key(s.method_25440()).equals("manageServer.edit.title"), "not editing: " + mc.field_1755);
        open();
        click(868, card(1));
        check(mc.field_1755 instanceof class_410 s && s.message.getString().equals(servers[1].field_3752), "not deleting: " + mc.field_1755);
    }

    /**
     * Started over a leftover guard: the list is off (vanilla stays, no guard), one chat notice once a player
     * exists; turning Custom Screens off and on brings it back.
     */
    public static void guardTurnsListOff() throws Exception {
        class_310 mc = class_310.method_1551();
        check(Files.exists(OFF) && !Files.exists(GUARD), "off " + Files.exists(OFF) + ", guard " + Files.exists(GUARD));
        class_500 screen = open();
        check(!Files.exists(GUARD) && ((class_339) screen.method_25396().get(0)).method_46426() > -5000, "list shown though off");
        mc.field_1724 = new class_746();
        String shown = shown(() -> run(300));
        check(shown.split("crashed last time", -1).length == 2 && shown.contains("[chat]"), "notice: " + shown);
        CustomScreensModule module = ModuleRegistry.get(CustomScreensModule.class);
        module.setEnabled(false);
        module.setEnabled(true);
        check(!Files.exists(OFF), "off file kept");
        screen = open();
        check(Files.exists(GUARD) && ((class_339) screen.method_25396().get(0)).method_46426() == -10000, "list not back");
    }

    /** A later start over the off file a crash left: Custom Screens, on in the saved config, doesn't bring it back. */
    public static void offStaysOff() throws Exception {
        class_500 screen = open();
        check(Files.exists(OFF) && ((class_339) screen.method_25396().get(0)).method_46426() > -5000, "list back untoggled");
    }

    /**
     * A frame that throws (here the server list it reads) switches the list off for the session: the vanilla screen
     * comes back once and stays, and later opens stay vanilla.
     */
    public static void failedFrameFallsBack() throws Exception {
        class_500 screen = new class_500(TITLE) {
            @Override
            public class_641 method_2529() {
                throw new IllegalStateException("broken server list");
            }
        };
        class_310.method_1551().method_1507(screen);
        run(400);
        Object button = screen.method_25396().get(0);
        frames(3);
        check(((class_339) button).method_46426() > -5000 && screen.method_25396().get(0) == button, "the list kept drawing after failing");
        screen = open();
        check(((class_339) screen.method_25396().get(0)).method_46426() > -5000, "the list came back in the same session");
    }

    /** A new multiplayer screen over the title screen with three servers as their pings left them, open for 0.4 s. */
    static class_500 open() throws Exception {
        class_500 screen = new class_500(TITLE);
        class_642 online = new class_642("Sandstone SMP", "play.sandstone.test");
        online.method_55824(class_642.class_9083.field_47884);
        online.field_3758 = 42;
        online.field_3753 = class_2561.method_43470("12/100");
        online.field_3757 = class_2561.method_43470("Welcome to the dunes\nSeason 3 is live");
        online.field_3762 = List.of(class_2561.method_43470("Alice"), class_2561.method_43470("Bob"));
        online.method_49305(png());
        class_642 offline = new class_642("Old Friends", "old.friends.test");
        offline.method_55824(class_642.class_9083.field_47882);
        class_642 newer = new class_642("Future Realm", "future.realm.test");
        newer.method_55824(class_642.class_9083.field_47883);
        newer.field_3760 = class_2561.method_43470("1.22");
        servers = new class_642[] {online, offline, newer};
        for (class_642 server : servers) screen.method_2529().method_2987(server, false);
        class_310.method_1551().method_1507(screen);
        run(400);
        return screen;
    }

    /** Frames (ticking as due) for {@code millis} ms. */
    static void run(long millis) {
        long until = System.nanoTime() + millis * 1_000_000L;
        while (System.nanoTime() < until) frame();
    }

    private static byte[] png() throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, 0xFF000000 | (x * 4 << 16) | (y * 4 << 8) | 0x60);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static float card(int index) {
        return 123 + index * 130 + 58;
    }

    /** Width of a header button's label in the list's body font (16 px). */
    private static float width(String label) {
        return new ImFont(ImGui.getFont().ptr).calcTextSizeAX(16f, Float.MAX_VALUE, 0f, label);
    }

    /** The mouse moved there (a few frames to hover), then left clicks as the X server delivers them (XTest). */
    private static void click(double x, double y, int times) throws Exception {
        GLFW.glfwSetCursorPos(window(), x, y);
        frames(4);
        Robot robot = new Robot();
        for (int i = 0; i < times; i++) {
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            frames(2);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            frames(2);
        }
        frames(2);
    }

    private static void click(double x, double y) throws Exception {
        click(x, y, 1);
    }

    private static long window() {
        return class_310.method_1551().method_22683().method_4490();
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    static void frame() {
        class_310.method_1551().method_1523(true);
        class_310.method_1551().method_22683().method_15998();
    }

    private static class_642 selected(class_500 screen) throws Exception {
        class_4267.class_4270 entry = ((class_4267) get(screen, "field_3043")).method_25334();
        return entry == null ? null : entry.method_20133();
    }

    private static Object get(class_500 screen, String name) throws Exception {
        Field field = class_500.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen);
    }

    private static String key(class_2561 text) {
        return text.method_10851() instanceof class_2588 t ? t.method_11022() : text.getString();
    }
}
