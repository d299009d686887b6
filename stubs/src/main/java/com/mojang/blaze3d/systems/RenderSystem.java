// Stand-in for the game's render system: keeps textures and vertex buffers as plain arrays and records every draw.
package com.mojang.blaze3d.systems;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_287;
import org.joml.Matrix4f;

public final class RenderSystem {
    private static final Map<Integer, String> TEXTURES = new HashMap<>();
    private static final Map<Integer, class_287> BUFFERS = new HashMap<>();
    private static int nextId = 1;
    private static Thread renderThread;

    public static int texturesMade, texturesClosed;
    public static int draws, texturedDraws;
    public static long verticesUploaded, quadsDrawn;
    public static float lastAlpha;
    public static String lastTexture;

    private RenderSystem() {}

    /** GPU work belongs to the thread that first did some. */
    private static void onRenderThread() {
        if (renderThread == null) renderThread = Thread.currentThread();
        if (renderThread != Thread.currentThread()) {
            throw new IllegalStateException("GPU call off the render thread: " + Thread.currentThread().getName());
        }
    }

    /** A texture from ARGB mip levels, level k being max(1, w >> k) by max(1, h >> k). */
    public static int createTexture(String label, int width, int height, int[][] levels) {
        onRenderThread();
        for (int k = 0; k < levels.length; k++) {
            int w = Math.max(1, width >> k);
            int h = Math.max(1, height >> k);
            if (levels[k].length != w * h) {
                throw new IllegalArgumentException(label + " level " + k + " has " + levels[k].length
                        + " texels for " + w + "x" + h);
            }
        }
        texturesMade++;
        TEXTURES.put(nextId, label);
        return nextId++;
    }

    public static void deleteTexture(int id) {
        onRenderThread();
        if (TEXTURES.remove(id) == null) throw new IllegalStateException("no texture " + id);
        texturesClosed++;
    }

    public static int liveTextures() { return TEXTURES.size(); }

    public static int createBuffer(String label) {
        onRenderThread();
        BUFFERS.put(nextId, new class_287(0));
        return nextId++;
    }

    /** Replaces the buffer's vertices with the builder's. */
    public static void writeBuffer(int id, class_287 vertices) {
        onRenderThread();
        if (!BUFFERS.containsKey(id)) throw new IllegalStateException("no buffer " + id);
        BUFFERS.put(id, vertices);
        verticesUploaded += vertices.vertices;
    }

    public static void deleteBuffer(int id) {
        onRenderThread();
        if (BUFFERS.remove(id) == null) throw new IllegalStateException("no buffer " + id);
    }

    public static int liveBuffers() { return BUFFERS.size(); }

    /** Draws a buffer's quads with the pose, alpha multiplied by the given share. */
    public static void drawBuffer(int id, Matrix4f pose, boolean additive, float alpha) {
        class_287 vertices = BUFFERS.get(id);
        if (vertices == null) throw new IllegalStateException("no buffer " + id);
        lastAlpha = alpha;
        draw(vertices, pose, 0, additive);
    }

    /** Draws the builder's quads at once, textured when texture is not 0. */
    public static void draw(class_287 vertices, Matrix4f pose, int texture, boolean additive) {
        onRenderThread();
        if (vertices.vertices % 4 != 0) throw new IllegalStateException(vertices.vertices + " vertices are no quads");
        if (texture != 0) {
            lastTexture = TEXTURES.get(texture);
            if (lastTexture == null) throw new IllegalStateException("no texture " + texture);
            texturedDraws++;
        }
        draws++;
        quadsDrawn += vertices.vertices / 4;
    }

    public static long linesDrawn;

    /** Draws the builder's vertices as lines, two a line, with the pose and line width. */
    public static void drawLines(class_287 vertices, Matrix4f pose, float width) {
        onRenderThread();
        if (vertices.vertices % 2 != 0) throw new IllegalStateException(vertices.vertices + " vertices are no lines");
        draws++;
        linesDrawn += vertices.vertices / 2;
    }

    /** What the renderer was given so far, on one line. */
    public static String report() {
        return "[renderer] textures " + texturesMade + " made, " + texturesClosed + " closed, " + liveTextures()
                + " live; buffers " + liveBuffers() + " live, " + verticesUploaded + " vertices uploaded; " + draws
                + " draws (" + texturedDraws + " textured), " + quadsDrawn + " quads, " + linesDrawn + " lines";
    }
}
