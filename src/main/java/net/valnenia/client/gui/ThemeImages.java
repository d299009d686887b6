package net.valnenia.client.gui;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * GL textures for theme images, emblems and icons drawn through ImGui. Uploads happen at once on
 * the render thread; a retired texture is deleted only after the ImGui frame that may still draw
 * it has been rendered.
 */
@Environment(EnvType.CLIENT)
public final class ThemeImages {

    private static final ThemeImages INSTANCE = new ThemeImages();

    /** Retired during the current frame; deleted by {@link #frameRendered()}. */
    private final List<Texture> retired = new ArrayList<>();

    private ThemeImages() {}

    public static ThemeImages get() {
        return INSTANCE;
    }

    /** A GL texture name with its pixel size. */
    @Environment(EnvType.CLIENT)
    public record Texture(int id, int width, int height) {}

    /**
     * Uploads tightly packed RGBA8 pixels, top row first, and returns the texture. The buffer is
     * not kept. {@code smooth} picks linear filtering for images drawn scaled; otherwise texels
     * stay sharp.
     */
    public static Texture fromPixels(ByteBuffer rgba, int width, int height, boolean smooth) {
        int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        int id = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
        int filter = smooth ? GL11.GL_LINEAR : GL11.GL_NEAREST;
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, filter);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, filter);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0,
            GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, rgba.duplicate().position(0));
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, previous);
        return new Texture(id, width, height);
    }

    /** Schedules {@code texture} for deletion once the frame being built has been rendered. */
    public void retireTexture(Texture texture) {
        synchronized (retired) {
            retired.add(texture);
        }
    }

    /** Render thread, after the ImGui draw data went to GL: deletes what was retired before. */
    public void frameRendered() {
        synchronized (retired) {
            for (Texture texture : retired) GL11.glDeleteTextures(texture.id());
            retired.clear();
        }
    }
}
