/*
 * Scenario methods that drive the running game frame by frame and check what the HUD draws. Each
 * one starts with join(), which does a one-time setup unless mc.field_1687 is already set. frame()
 * renders one frame, settle() waits out toast work, and inFrame() runs drawing code inside the
 * next ImGui frame. drawn() then reads the last frame's ImGui vertex buffers for the bounds of one
 * colour, while toasts() and get() read ToggleToasts' private state by reflection. A failed check
 * throws AssertionError, which ends the scenario.
 */
package net.valnenia.client.gui;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import imgui.ImDrawData;
import imgui.ImGui;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_2678;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_642;
import net.valnenia.client.config.HudTheme;
import net.valnenia.client.config.Surface;
import net.valnenia.client.config.ThemeStore;
import net.valnenia.client.imgui.ImGuiManager;
import net.valnenia.client.module.ClientModule;
import net.valnenia.client.module.ModuleCategory;
import net.valnenia.client.module.ModuleRegistry;
import net.valnenia.client.module.impl.client.HudModule;
import net.valnenia.client.module.setting.BooleanSetting;
import net.valnenia.client.module.setting.ModeSetting;
import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

/** Tries of the HUD pieces, run in the stand-in game through the launcher. */
public final class HudTries {
    private HudTries() {}

    /**
     * A bare module whose toggles feed the toast and module-list code; it is registered only where
     * a try does so itself.
     */
    static final class TryModule extends ClientModule {
        TryModule(String id, String name) {
            super(id, name, "Made by a try.", ModuleCategory.MISC);
        }
    }

    /**
     * For each toast style, the module is toggled on and then off, with 400 ms of frames after
     * each toggle. The toast is found by its fill colour, and the three heights are compared.
     * Then, with toggle-message off, the same toggle must draw nothing in that colour and leave
     * ToggleToasts with no work.
     */
    public static void toastStyles() throws Exception {
        join();
        HudModule hud = ModuleRegistry.get(HudModule.class);
        TryModule module = new TryModule("try-toast", "Fast Use");
        // The fill colour picks the toast's vertices out of everything else drawn that frame.
        int fill = GuiPalette.fill(HudTheme.get().toasts);
        float[] heights = new float[3];
        int i = 0;
        for (String style : List.of("Bar", "Card", "Chip")) {
            setting(hud, "toast-style", ModeSetting.class).set(style);
            // Waits for earlier toasts to finish, so the next play sees only this style's toast.
            settle();
            module.setEnabled(true);
            float[] on = play(400, fill);
            module.setEnabled(false);
            float[] off = play(400, fill);
            check(on != null && off != null, style + " toast drawn on and off");
            System.out.println("[try] " + style + " toast card: " + box(on));
            // on is {minX, minY, maxX, maxY}, so [3] - [1] is the height.
            heights[i++] = on[3] - on[1];
        }
        check(heights[1] > heights[0] && heights[2] == heights[0], "CARD is taller than BAR and CHIP");

        setting(module, "toggle-message", BooleanSetting.class).set(false);
        settle();
        module.setEnabled(true);
        float[] none = play(400, fill);
        check(none == null && !ToggleToasts.hasWork(), "no toast with the toggle message off");
        module.setEnabled(false);
        setting(module, "toggle-message", BooleanSetting.class).set(true);
    }

    public static void toastQueueAndStacking() throws Exception {
        join();
        settle();
        List<TryModule> modules = new ArrayList<>();
        for (int i = 0; i < 6; i++) modules.add(new TryModule("try-q" + i, "Module " + i));
        modules.get(0).setEnabled(true);
        modules.get(0).setEnabled(false);
        // These frames just let the toggles play out; the returned bounds are ignored.
        play(50, 0);
        check(toasts().size() == 1 && !(boolean) get(toasts().get(0), "enabled"), "one toast per module, updated in place");
        for (TryModule m : modules) m.setEnabled(true);
        play(400, 0);
        List<Object> live = toasts();
        check(live.size() == 4, "at most four toasts stay");
        // Of the six modules, modules 2 to 5 survive, held oldest first in TOASTS.
        for (int i = 0; i < 4; i++) check(get(live.get(i), "module") == modules.get(i + 2), "the newest four stay");
        for (int i = 1; i < 4; i++) {
            float above = (float) get(live.get(i - 1), "bottom");
            // bottom of the older toast must be at least 6 px above top of the newer one, e.g. a
            // bottom of 40 needs a top of 46 or more.
            check(above <= (float) get(live.get(i), "top") - 6, "older toasts stack above newer ones");
        }
        settle();
        // settle() runs before and after switching all six off, so this try leaves no toasts for
        // the next one.
        for (TryModule m : modules) m.setEnabled(false);
        settle();
    }

    /**
     * After a 100 ms sleep, frameDelta should be about 0.1 s; the 0.08 to 0.5 window allows for
     * render time. Then a 500 ms stall between two frames must move a fresh toast's shown value by
     * less than 0.25.
     */
    public static void frameTiming() throws Exception {
        join();
        settle();
        frame(100);
        float dt = ImGuiManager.getInstance().frameDelta();
        check(dt > 0.08f && dt < 0.5f, "frameDelta is the time between frames: " + dt);
        TryModule module = new TryModule("try-timing", "Timing");
        module.setEnabled(true);
        // This frame shows the new toast first, so the 500 ms sleep falls between two frames that
        // both see it.
        frame(0);
        frame(500);
        float shown = (float) get(toasts().get(0), "shown");
        System.out.println("[try] after a 0.5 s stall the toast is shown " + shown);
        check(shown > 0 && shown < 0.25f, "a stall advances a toast by one capped step");
        module.setEnabled(false);
        settle();
    }

    /**
     * Uploads a 2 x 2 texture and draws it, then retires it inside the same ImGui frame.
     * glIsTexture must still report the texture during that frame and no longer after frame()
     * returns.
     */
    public static void textureRetirement() throws Exception {
        join();
        // 16 bytes covers 2 x 2 pixels at 4 bytes each.
        ByteBuffer pixels = BufferUtils.createByteBuffer(16);
        ThemeImages.Texture texture = ThemeImages.fromPixels(pixels, 2, 2, true);
        boolean[] alive = new boolean[1];
        inFrame(() -> {
            ImGui.getForegroundDrawList().addImage(texture.id(), 0, 0, 2, 2);
            ThemeImages.get().retireTexture(texture);
            alive[0] = GL11.glIsTexture(texture.id());
        });
        boolean after = GL11.glIsTexture(texture.id());
        check(alive[0] && !after, "a retired texture lives through its frame and is deleted after it");
    }

    /**
     * Deletes the saved layout, opens HudEditorScreen through mc.method_1507 and checks that
     * nothing is written while it is open. An Escape press sent through mc.field_1774.method_1466
     * must then close the screen and write the file.
     */
    public static void hudEditorSavesOnClose() throws Exception {
        join();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("anubis/hud_layout.json");
        Files.deleteIfExists(file);
        class_310 mc = class_310.method_1551();
        mc.method_1507(new HudEditorScreen());
        frame(0);
        check(mc.field_1755 instanceof HudEditorScreen && !Files.exists(file), "the editor is open, nothing saved yet");
        mc.field_1774.method_1466(mc.method_22683().method_4490(), GLFW.GLFW_KEY_ESCAPE, 0, GLFW.GLFW_PRESS, 0);
        frame(0);
        System.out.println("[try] after Escape: screen " + mc.field_1755 + ", " + file + ": " + Files.readString(file).replace('\n', ' '));
        check(mc.field_1755 == null && Files.exists(file), "closing the editor saves the layout");
    }

    /**
     * Loads the two-frame GIF and renders frames 15 ms apart, recording each change of current
     * texture id until three ids are seen, for at most 100 frames. The same file is then set as
     * the toast surface image, and a card drawn 20 times must show vertices in the colour
     * HudChrome.scaleAlpha(-1, imageOpacity) gives.
     */
    public static void gifAdvances() throws Exception {
        join();
        Path gif = Files.createTempFile("try", ".gif");
        Files.write(gif, twoFrameGif());
        GifAnimation animation = GifAnimation.load(gif, false);
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < 100 && shown.size() < 3; i++) {
            frame(15);
            ThemeImages.Texture t = animation.current();
            // An id is recorded only when it differs from the last one, so each GIF frame adds one
            // entry however long it stays up. Comparing the Integer with the int unboxes it, so
            // values are compared, not objects.
            if (t != null && (shown.isEmpty() || shown.get(shown.size() - 1) != t.id())) shown.add(t.id());
        }
        System.out.println("[try] GIF textures in play order: " + shown);
        animation.free();
        Surface surface = HudTheme.get().toasts;
        surface.image.set(true);
        surface.imagePath.set(gif.toString());
        for (int i = 0; i < 20; i++) inFrame(() -> HudChrome.card(ImGui.getForegroundDrawList(), surface, 0, 0, 50, 20, 4, 1, false, 1));
        check(drawn(HudChrome.scaleAlpha(-1, surface.imageOpacity.get())) != null, "a card with a GIF surface draws it");
        // Switched off before the check can throw, so a failure doesn't leave the toast image on
        // for later tries.
        surface.image.set(false);
        // The first and second ids differ and the first and third are equal, so the animation came
        // back to its first frame.
        check(shown.size() >= 3 && !shown.get(0).equals(shown.get(1)) && shown.get(0).equals(shown.get(2)),
            "the GIF moves to its second frame and loops back");
    }

    /** A 1x1 GIF89a with two frames (red, then blue), 100 ms each. */
    static byte[] twoFrameGif() {
        int[] head = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0x80, 0, 0, 255, 0, 0, 0, 0, 255};
        int[] frame = {0x21, 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 0x01, 0};
        // Room for the header, two copies of the frame block and one trailing byte.
        int[] gif = new int[head.length + frame.length * 2 + 1];
        System.arraycopy(head, 0, gif, 0, head.length);
        System.arraycopy(frame, 0, gif, head.length, frame.length);
        System.arraycopy(frame, 0, gif, head.length + frame.length, frame.length);
        gif[head.length + frame.length + 20] = 0x4C; // second frame: colour 1
        // The one slot that neither copy filled gets its value here.
        gif[gif.length - 1] = 0x3B;
        byte[] bytes = new byte[gif.length];
        // Each int is narrowed to a byte; values above 127, such as 255, become negative bytes
        // with the same low 8 bits.
        for (int i = 0; i < gif.length; i++) bytes[i] = (byte) gif[i];
        return bytes;
    }

    /**
     * Asks HudEmblem for a 24 px emblem and draws it, then reads the texture's level-0 size back
     * from OpenGL. The size must be 24 x 24, and a second forHeight(24) must return the same
     * object.
     */
    public static void emblemAtHeight() throws Exception {
        join();
        ThemeImages.Texture emblem = HudEmblem.forHeight(24);
        inFrame(() -> ImGui.getForegroundDrawList().addImage(emblem.id(), 20, 20, 20 + emblem.width(), 44));
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, emblem.id());
        int h = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
        int w = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
        // Binding 0 leaves no texture bound after the size query.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        System.out.println("[try] emblem for height 24: texture " + emblem.id() + " is " + w + "x" + h + ", drawn at " + box(drawn(0)));
        check(h == 24 && w == 24 && HudEmblem.forHeight(24) == emblem, "the emblem is painted 24 px tall and kept");
    }

    /**
     * Draws a 200 x 50 card at (100, 100) and checks that the vertices in the toast fill colour
     * span (100, 100) to (300, 150), each edge within 1 px. It then sets the theme accent and
     * reads GuiPalette.accent() back.
     */
    public static void chromeCard() throws Exception {
        join();
        settle();
        inFrame(() -> HudChrome.card(ImGui.getForegroundDrawList(), HudTheme.get().toasts, 100, 100, 200, 50, 8, 1, true, 1));
        float[] card = drawn(GuiPalette.fill(HudTheme.get().toasts));
        System.out.println("[try] card fill " + box(card) + ", with shadow and border " + box(drawn(0)));
        check(card != null && near(card, 100, 100, 300, 150), "the card fills its box");
        ThemeStore.get().accent.setArgb(0xFFFF0000);
        // 0xFFFF0000 is set as ARGB and reads back as 0xFF0000FF, because the palette returns
        // ImGui's ABGR order and red and blue swap places.
        check(GuiPalette.accent() == 0xFF0000FF, "the palette follows a theme change");
        // Reset so later tries draw with the stock accent.
        ThemeStore.get().accent.resetToDefault();
    }

    /**
     * Registers and enables three modules, lets a ModuleListRows update for 300 ms and reads its
     * order, which must put the widest name first. After one module is switched off, 600 ms more
     * must drop it from the rows. At the end the modules are switched off and removed from the
     * registry, so later tries don't see them.
     */
    public static void moduleListRows() throws Exception {
        join();
        List<ClientModule> modules = List.of(new TryModule("try-list-a", "Aim"), new TryModule("try-list-b", "Totem"),
            new TryModule("try-list-c", "Spear Swap"));
        for (ClientModule m : modules) {
            ModuleRegistry.register(m);
            m.setEnabled(true);
        }
        ModuleListRows rows = new ModuleListRows();
        List<String> order = listFor(rows, 300);
        System.out.println("[try] module list: " + order);
        check(order.equals(List.of("Spear Swap", "Totem", "Aim")), "widest name first");
        modules.get(1).setEnabled(false);
        List<String> after = listFor(rows, 600);
        System.out.println("[try] module list after Totem went off: " + after);
        check(after.equals(List.of("Spear Swap", "Aim")), "a module switched off leaves the list");
        for (ClientModule m : modules) {
            m.setEnabled(false);
            ModuleRegistry.remove(m);
        }
    }

    /**
     * Feeds the enabled modules to rows.update on each frame for ms milliseconds, and returns the
     * names from the last frame's rows.ordered. enabled is taken once up front, so a module
     * toggled during the run isn't seen. names is cleared on every frame, so only the final
     * frame's order is kept.
     */
    private static List<String> listFor(ModuleListRows rows, long ms) throws Exception {
        List<ClientModule> enabled = ModuleRegistry.all().stream().filter(ClientModule::isEnabled).toList();
        List<String> names = new ArrayList<>();
        // The deadline is in nanoTime; ms is a long, so ms * 1_000_000 can't overflow an int.
        for (long end = System.nanoTime() + ms * 1_000_000; System.nanoTime() < end; ) {
            inFrame(() -> {
                rows.update(enabled, false, ImGuiManager.getInstance().frameDelta());
                names.clear();
                var font = ImGuiManager.getInstance().hudTextFont();
                for (ModuleListRows.Row row : rows.ordered(font, 17, HudChrome::width, false)) names.add(row.module().name());
            });
            Thread.sleep(15);
        }
        return names;
    }

    /**
     * Places the camera at (0, 64, 0) with both angles 0 and projects three points onto a 1280 x
     * 720 screen. 10 blocks ahead lands at the centre (640, 360), 10 behind gives null, and 2 east
     * of the first point lands left of centre. The one-line and two-line labels drawn at that
     * point must be centred within 2 px, with their lowest vertex at or above y 360.
     */
    public static void worldLabels() throws Exception {
        join();
        settle();
        class_310 mc = class_310.method_1551();
        mc.field_1773.method_19418().set(new class_243(0, 64, 0), 0, 0);
        float[] ahead = WorldLabel.project(mc, new class_243(0, 64, 10), 1280, 720);
        float[] behind = WorldLabel.project(mc, new class_243(0, 64, -10), 1280, 720);
        float[] left = WorldLabel.project(mc, new class_243(2, 64, 10), 1280, 720);
        System.out.println("[try] projected: ahead " + box(ahead) + ", behind " + box(behind) + ", 2 east " + box(left));
        // Exact float equality holds because the point straight ahead projects to exactly half the
        // screen size.
        check(ahead[0] == 640 && ahead[1] == 360 && behind == null && left[0] < 640, "world points land on screen");
        inFrame(() -> WorldLabel.drawText(ImGui.getForegroundDrawList(), ahead[0], ahead[1], "Spawner", "12 m", 1));
        float[] label = drawn(0);
        inFrame(() -> WorldText.draw(ImGui.getForegroundDrawList(), ahead[0], ahead[1], "Base", new String[]{"42", " blocks"},
            new int[]{WorldText.hudAccent(), WorldText.LABEL}, 1));
        float[] text = drawn(0);
        System.out.println("[try] WorldLabel text " + box(label) + ", WorldText text " + box(text));
        check(Math.abs((label[0] + label[2]) / 2 - 640) < 2 && label[3] <= 360, "the label sits centred above the point");
        check(Math.abs((text[0] + text[2]) / 2 - 640) < 2 && text[3] <= 360, "the two-line label sits centred above the point");
    }

    /**
     * Opens an open dialog and asks for a save dialog while the first is busy; the save request is
     * dropped. A second save then runs on its own, and each answered path must reach its callback.
     */
    public static void fileDialogs() throws Exception {
        join();
        Path folder = Files.createTempDirectory("try-profiles");
        Path existing = Files.writeString(folder.resolve("pvp.json"), "{}");
        Path[] picked = new Path[2];
        FileDialogs.openProfile("Open profile", p -> picked[0] = p);
        FileDialogs.saveProfile("Save profile", "ignored.json", p -> picked[1] = p);
        System.out.println("[try] open dialog showing: " + FileDialogs.busy() + " (a second dialog meanwhile is dropped)");
        answerDialog(existing);
        FileDialogs.saveProfile("Save profile", "try-profile.json", p -> picked[1] = p);
        answerDialog(folder.resolve("saved.json"));
        System.out.println("[try] dialogs: opened " + picked[0] + ", saved " + picked[1]);
        check(existing.equals(picked[0]) && folder.resolve("saved.json").equals(picked[1]), "both dialogs hand their path over");
    }

    /** Types {@code path} into the open Tk file dialog (what tinyfd shows here) and presses OK, then waits for it. */
    static void answerDialog(Path path) throws Exception {
        // Renders up to 100 frames of 20 ms while the dialog is busy. On every 25th frame (i = 24,
        // 49, 74, 99) it runs the python3 script, which goes through every Tk interpreter but its
        // own, fills the dialog's entry and presses OK, ignoring interpreters that raise errors.
        // That gives at most four attempts, at least 0.5 s apart.
        for (int i = 0; i < 100 && FileDialogs.busy(); i++) {
            frame(20);
            if (i % 25 != 24) continue;
            new ProcessBuilder("python3", "-c", "import tkinter,sys\nr=tkinter.Tk();r.withdraw();me=r.tk.call('tk','appname')\n"
                + "e='.__tk_filedialog.contents.f2.'\nfor n in r.winfo_interps():\n if n!=me:\n  try:\n"
                + "   r.send(n,e+'ent','delete',0,'end');r.send(n,e+'ent','insert',0,sys.argv[1]);r.send(n,e+'ok','invoke')\n"
                + "  except Exception as x: pass", path.toString()).inheritIO().start().waitFor();
        }
        frame(0);
    }

    static void join() throws Exception {
        class_310 mc = class_310.method_1551();
        // Returns at once while mc.field_1687 is non-null, so every try can start with join() and
        // only the first one does the setup below.
        if (mc.field_1687 != null) return;
        class_2535 connection = new class_2535();
        new class_634(mc, connection, new class_642("Try", "localhost"));
        connection.method_10770(new class_2678());
        frame(0);
        mc.method_1574();
        frame(0);
    }

    /**
     * Sleeps before rendering, so sleepMs shows up in the next frame's delta; frameTiming and
     * gifAdvances depend on this order.
     */
    static void frame(long sleepMs) throws InterruptedException {
        Thread.sleep(sleepMs);
        class_310.method_1551().method_1523(true);
        class_310.method_1551().method_22683().method_15998();
    }

    /** Frames for {@code ms}; the last one's bounds of colour {@code abgr} (0: any). */
    static float[] play(long ms, int abgr) throws InterruptedException {
        // Frames run 15 ms apart until the deadline; the last one can start just before it, so the
        // run can overshoot ms by about one frame.
        for (long end = System.nanoTime() + ms * 1_000_000; System.nanoTime() < end; ) frame(15);
        return drawn(abgr);
    }

    /**
     * Renders frames until ToggleToasts has no work left, giving up quietly after 400 frames (at
     * least 6 s). One more frame then draws the final state.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 400 && ToggleToasts.hasWork(); i++) frame(15);
        frame(0);
    }

    /**
     * Hands inFrame's drawing code to the callback given to activate.
     */
    private static Runnable once;

    /** One frame in which {@code draw} runs inside the ImGui frame. */
    static void inFrame(Runnable draw) throws InterruptedException {
        once = draw;
        ImGuiManager.getInstance().activate(() -> {
            // The callback reads the static field and nulls it instead of capturing draw, so if
            // the same callback runs again it draws nothing.
            Runnable r = once;
            once = null;
            if (r != null) r.run();
        });
        frame(0);
    }

    /** Bounds {minX, minY, maxX, maxY} of the last frame's ImGui vertices of colour {@code abgr} (0: any), or null. */
    static float[] drawn(int abgr) {
        ImDrawData data = ImGui.getDrawData();
        float[] b = null;
        for (int l = 0; l < data.getCmdListsCount(); l++) {
            // The vertex bytes are read in native order, the order in which ImGui wrote them.
            ByteBuffer v = data.getCmdListVtxBufferData(l).order(ByteOrder.nativeOrder());
            for (int i = 0; i < data.getCmdListVtxBufferSize(l); i++) {
                // Each vertex takes SIZEOF_IM_DRAW_VERT bytes: x is read at +0, y at +4 and the
                // packed colour at +16.
                int at = i * ImDrawData.SIZEOF_IM_DRAW_VERT;
                if (abgr != 0 && v.getInt(at + 16) != abgr) continue;
                float x = v.getFloat(at);
                float y = v.getFloat(at + 4);
                // The box grows vertex by vertex; with no matching vertex it stays null.
                b = b == null ? new float[]{x, y, x, y}
                    : new float[]{Math.min(b[0], x), Math.min(b[1], y), Math.max(b[2], x), Math.max(b[3], y)};
            }
        }
        return b;
    }

    @SuppressWarnings("unchecked")
    static List<Object> toasts() throws ReflectiveOperationException {
        return new ArrayList<>((List<Object>) field(ToggleToasts.class, "TOASTS").get(null));
    }

    /**
     * getDeclaredField searches only the toast's own class, so a field inherited from a superclass
     * isn't found.
     */
    static Object get(Object toast, String field) throws ReflectiveOperationException {
        return field(toast.getClass(), field).get(toast);
    }

    static Field field(Class<?> owner, String name) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Returns the first setting with that id, cast to type. A missing id throws
     * NoSuchElementException, and a wrong type throws ClassCastException.
     */
    static <S> S setting(ClientModule module, String id, Class<S> type) {
        return type.cast(module.settings().stream().filter(s -> s.id().equals(id)).findFirst().orElseThrow());
    }

    /**
     * True when each of the four bounds lies within 1 px of e; e.g. (100.5, 99.2, 300, 150.9) is
     * near (100, 100, 300, 150).
     */
    static boolean near(float[] b, float... e) {
        return Math.max(Math.max(Math.abs(b[0] - e[0]), Math.abs(b[1] - e[1])), Math.max(Math.abs(b[2] - e[2]), Math.abs(b[3] - e[3]))) <= 1;
    }

    /**
     * Two values print as a point, as a projected position does; four print as a box; null prints
     * "none".
     */
    static String box(float[] b) {
        if (b == null) return "none";
        return b.length == 2 ? String.format("(%.1f, %.1f)", b[0], b[1]) : String.format("(%.1f, %.1f)-(%.1f, %.1f)", b[0], b[1], b[2], b[3]);
    }

    /**
     * Each passing check is printed as well, so the log shows how far a scenario got before one
     * failed.
     */
    static void check(boolean ok, String what) {
        if (!ok) throw new AssertionError(what);
        System.out.println("[try] ok: " + what);
    }
}
