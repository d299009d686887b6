package net.valnenia.client.util;

import com.mojang.blaze3d.systems.RenderSystem;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1923;
import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_310;
import net.minecraft.class_4184;

/**
 * Marks chunks with a tinted square over the whole chunk, laid one block under the camera so the marks
 * show around the player. Render thread only.
 */
@Environment(EnvType.CLIENT)
public final class ChunkOverlay {

    /** One square per chunk key ({@code ChunkPos.toLong}), in the given colour. */
    public void draw(LongSet chunkKeys, int argb, float partialTick) {
        if (chunkKeys.isEmpty()) return;
        class_4184 camera = class_310.method_1551().field_1773.method_19418();
        class_243 eye = camera.method_19326();
        float y = (float) (Math.floor(eye.field_1351) - 1 - eye.field_1351);
        class_287 buffer = new class_287(chunkKeys.size() * 4);
        for (LongIterator it = chunkKeys.iterator(); it.hasNext(); ) {
            long key = it.nextLong();
            float x0 = (float) ((class_1923.method_8325(key) << 4) - eye.field_1352);
            float z0 = (float) ((class_1923.method_8332(key) << 4) - eye.field_1350);
            buffer.method_22912(x0, y, z0).method_39415(argb);
            buffer.method_22912(x0, y, z0 + 16).method_39415(argb);
            buffer.method_22912(x0 + 16, y, z0 + 16).method_39415(argb);
            buffer.method_22912(x0 + 16, y, z0).method_39415(argb);
        }
        RenderSystem.draw(buffer, FoglessLines.view(camera), 0, false);
    }
}
