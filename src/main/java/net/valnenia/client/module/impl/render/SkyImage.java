package net.valnenia.client.module.impl.render;

import com.mojang.blaze3d.systems.RenderSystem;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** A mipmapped sky texture; width and height are its base level's, in pixels. */
@Environment(EnvType.CLIENT)
record SkyImage(int texture, int width, int height) {
    /** Frees the texture, on the render thread. */
    void close() {
        RenderSystem.deleteTexture(texture);
    }
}
