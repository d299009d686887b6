package net.valnenia.client.imgui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import imgui.ImFont;
import imgui.ImFontConfig;
import imgui.ImGui;
import imgui.ImGuiIO;
import imgui.gl3.ImGuiImplGl3;
import imgui.glfw.ImGuiImplGlfw;

import net.valnenia.client.gui.ThemeImages;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/**
 * The client's ImGui host on the game window. The game's end-of-frame hook calls {@link #frame()}:
 * one ImGui frame in which every activated draw callback runs, rendered over the game's picture.
 * The HUD fonts are ImGui's own font at the HUD's two sizes, since no font file ships with the client.
 */
@Environment(EnvType.CLIENT)
public final class ImGuiManager {

    private static final ImGuiManager INSTANCE = new ImGuiManager();

    private final ImGuiImplGlfw glfw = new ImGuiImplGlfw();
    private final ImGuiImplGl3 gl3 = new ImGuiImplGl3();
    /** Draw callbacks by the class of the callback, so activating from the same place replaces it. */
    private final Map<Class<?>, Runnable> draws = new LinkedHashMap<>();

    private boolean ready;
    private float frameDelta = 1f / 60f;
    private float uiScale = 1f;
    private ImFont textFont;
    private ImFont labelFont;

    private ImGuiManager() {}

    public static ImGuiManager getInstance() {
        return INSTANCE;
    }

    /** Runs {@code draw} inside every ImGui frame from now on; activating the same again replaces it. */
    public void activate(Runnable draw) {
        synchronized (draws) {
            draws.put(draw.getClass(), draw);
        }
    }

    /** 1.0 at design size: the window's content scale. */
    public float uiScale() {
        return uiScale;
    }

    /** Seconds between the last two ImGui frames. */
    public float frameDelta() {
        return frameDelta;
    }

    /** The 17 px HUD text font, or null before the first frame. */
    public ImFont hudTextFont() {
        return textFont;
    }

    /** The 14 px HUD label font, or null before the first frame. */
    public ImFont hudLabelFont() {
        return labelFont;
    }

    /** One ImGui frame over the game's picture; render thread, with the game's GL context current. */
    public void frame() {
        long window = class_310.method_1551().method_22683().method_4490();
        if (!ready) init(window);
        float[] sx = new float[1];
        float[] sy = new float[1];
        GLFW.glfwGetWindowContentScale(window, sx, sy);
        uiScale = sx[0] > 0 ? sx[0] : 1f;

        glfw.newFrame();
        ImGui.newFrame();
        frameDelta = ImGui.getIO().getDeltaTime();
        List<Runnable> now;
        synchronized (draws) {
            now = new ArrayList<>(draws.values());
        }
        for (Runnable draw : now) draw.run();
        ImGui.render();
        gl3.renderDrawData(ImGui.getDrawData());
        // The draw data just went to GL, so textures retired while building it can go.
        ThemeImages.get().frameRendered();
    }

    private void init(long window) {
        ImGui.createContext();
        ImGuiIO io = ImGui.getIO();
        io.setIniFilename(null);
        ImFontConfig config = new ImFontConfig();
        config.setSizePixels(17f);
        textFont = io.getFonts().addFontDefault(config);
        config.setSizePixels(14f);
        labelFont = io.getFonts().addFontDefault(config);
        config.destroy();
        glfw.init(window, true);
        gl3.init();
        ready = true;
    }
}
