package net.valnenia.client.module.impl.render;

import com.mojang.blaze3d.systems.RenderSystem;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_287;
import net.minecraft.class_4587;

/** A GPU buffer of coloured sky quads, rebuilt and drawn as one. */
@Environment(EnvType.CLIENT)
final class SkyMesh {
    /** Additive blending: the quads light up what lies behind them. */
    static final boolean GLOW = true;

    private final String label;
    private final boolean additive;
    private final int quads;
    private int buffer;

    SkyMesh(String label, boolean additive, int quads) {
        this.label = label;
        this.additive = additive;
        this.quads = quads;
    }

    class_287 begin() {
        return new class_287(quads * 4);
    }

    /** One vertex at a camera-relative position, with its colour as 0xAARRGGBB. */
    static void vertex(class_287 builder, float x, float y, float z, int argb) {
        builder.method_22912(x, y, z).method_39415(argb);
    }

    void upload(class_287 builder) {
        if (buffer == 0) buffer = RenderSystem.createBuffer(label);
        RenderSystem.writeBuffer(buffer, builder);
    }

    /** Draws the last upload with the sky's pose, alpha scaled by intensity. */
    void draw(class_4587 pose, float intensity) {
        RenderSystem.drawBuffer(buffer, pose.method_23760().method_23761(), additive, intensity);
    }

    void close() {
        if (buffer != 0) RenderSystem.deleteBuffer(buffer);
        buffer = 0;
    }
}
