package net.valnenia.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The easing rules the client's panels and HUD animations share.
 */
@Environment(EnvType.CLIENT)
public final class ClickGuiRenderer {

    private ClickGuiRenderer() {}

    /**
     * One frame-rate independent step from {@code from} toward {@code target}: each second closes
     * the gap by a factor of e^speed. Example: speed 14 at dt 1/60 closes about 21% of it.
     */
    public static float smooth(float from, float target, float dtSec, float speed) {
        return from + (target - from) * (1f - (float) Math.exp(-speed * Math.max(0f, dtSec)));
    }

    /** Cubic ease-out of {@code t} in 0..1: fast start, gentle finish, 0 → 0 and 1 → 1. */
    public static float easeOut(float t) {
        float u = 1f - t;
        return 1f - u * u * u;
    }
}
