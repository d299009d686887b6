package net.valnenia.client.module.impl.render;

import com.mojang.blaze3d.systems.RenderSystem;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_287;
import net.minecraft.class_3532;
import net.minecraft.class_4587;

/**
 * Paints on the sky sphere round the camera. u is the azimuth in turns and y the screen height of
 * PeepSky.elevationToY (0.72 at the horizon, 60° per unit); sizes are in y units. Every call is
 * drawn at once, so the order of calls is the order of layers.
 */
@Environment(EnvType.CLIENT)
final class SkyPaint {
    /** The sphere's radius, as the aurora's. */
    private static final float RADIUS = 100f;
    /** Radians per y unit. */
    static final float ANGLE = 1.0471976f;
    /** Segments round a glow. */
    private static final int GLOW_SIDES = 8;

    private final class_4587 pose;

    SkyPaint(class_4587 pose) {
        this.pose = pose;
    }

    /** A mipmapped texture from ARGB levels; render thread only. */
    SkyImage upload(String name, int width, int height, int[][] levels) {
        return new SkyImage(RenderSystem.createTexture(name, width, height, levels), width, height);
    }

    /** A band from u0 to u1 between two heights, its colour graded from top to bottom. */
    void gradient(boolean additive, float u0, float u1, float yTop, float yBottom, int argbTop, int argbBottom) {
        class_287 b = new class_287(4);
        put(b, u0, yTop, 0f, 0f, 0f, 0f, argbTop);
        put(b, u1, yTop, 0f, 0f, 1f, 0f, argbTop);
        put(b, u1, yBottom, 0f, 0f, 1f, 1f, argbBottom);
        put(b, u0, yBottom, 0f, 0f, 0f, 1f, argbBottom);
        RenderSystem.draw(b, pose.method_23760().method_23761(), 0, additive);
    }

    /** A soft additive glow: full alpha (clamped to 1) at the centre, none at the radius. */
    void glow(float u, float y, float radius, int rgb, float alpha) {
        int centre = PeepSky.tint(alpha, rgb);
        int edge = PeepSky.tint(0f, rgb);
        float r = radius * ANGLE;
        class_287 b = new class_287(GLOW_SIDES * 4);
        for (int i = 0; i < GLOW_SIDES; i++) {
            float a0 = i * 6.2831855f / GLOW_SIDES;
            float a1 = (i + 1) * 6.2831855f / GLOW_SIDES;
            put(b, u, y, 0f, 0f, 0.5f, 0.5f, centre);
            put(b, u, y, r * class_3532.method_15362(a0), r * class_3532.method_15374(a0), 0f, 0f, edge);
            put(b, u, y, r * class_3532.method_15362(a1), r * class_3532.method_15374(a1), 0f, 0f, edge);
            put(b, u, y, 0f, 0f, 0.5f, 0.5f, centre);
        }
        RenderSystem.draw(b, pose.method_23760().method_23761(), 0, true);
    }

    /** A textured quad w by h centred at (u, y), turned by spin radians and tinted by argb. */
    void sprite(SkyImage tex, float u, float y, float w, float h, float spin, int argb, boolean additive) {
        float hw = w * 0.5f * ANGLE;
        float hh = h * 0.5f * ANGLE;
        float cos = class_3532.method_15362(spin);
        float sin = class_3532.method_15374(spin);
        class_287 b = new class_287(4);
        float[][] corners = {{-1f, -1f, 0f, 1f}, {1f, -1f, 1f, 1f}, {1f, 1f, 1f, 0f}, {-1f, 1f, 0f, 0f}};
        for (float[] c : corners) {
            float east = c[0] * hw;
            float north = c[1] * hh;
            put(b, u, y, east * cos - north * sin, east * sin + north * cos, c[2], c[3], argb);
        }
        RenderSystem.draw(b, pose.method_23760().method_23761(), tex.texture(), additive);
    }

    /**
     * A vertex at (u, y) moved east and north by the given angles (radians), on a sphere with the
     * aurora's axes: x = cos(el) sin(az), y = sin(el), z = -cos(el) cos(az).
     */
    private static void put(class_287 b, float u, float y, float east, float north, float s, float t, int argb) {
        float az = u * 6.2831855f;
        float el = (0.72f - y) * ANGLE;
        float sa = class_3532.method_15374(az);
        float ca = class_3532.method_15362(az);
        float se = class_3532.method_15374(el);
        float ce = class_3532.method_15362(el);
        float x = ce * sa + ca * east - se * sa * north;
        float up = se + ce * north;
        float z = -ce * ca + sa * east + se * ca * north;
        b.method_22912(RADIUS * x, RADIUS * up, RADIUS * z).method_22913(s, t).method_39415(argb);
    }
}
