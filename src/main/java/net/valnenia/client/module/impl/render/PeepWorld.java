package net.valnenia.client.module.impl.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** The colour the Peep sky lends the world's horizon this frame. */
@Environment(EnvType.CLIENT)
final class PeepWorld {
    /** 0xRRGGBB, taken by the world in proportion to share; a share of 0 means no tint. */
    static volatile int rgb;
    static volatile float share;

    private PeepWorld() {}

    static void horizon(int rgb, float share) {
        PeepWorld.rgb = rgb;
        PeepWorld.share = share;
    }
}
