package net.valnenia.client.module.impl.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;

/** The songs' own effects, drawn by PeepSky at their place in its layers. */
@Environment(EnvType.CLIENT)
final class PeepEffects {
    /** Embers and tears drawn per pass. */
    private static final int MOTES = 24;

    private PeepEffects() {}

    /** Where the Spotlight's beam stands: swaying about the stage. */
    private static float beamU(PeepSky sky) {
        return PeepSky.wrap(sky.stageU + 0.04f * class_3532.method_15374(sky.time * 0.5f));
    }

    /** Light sources behind the sky's pictures: the Spotlight's beam and the bright songs' low sun. */
    static void skyLight(PeepSky sky, SkyPaint paint, float cover, float time) {
        float spot = sky.w(PeepSong.SPOTLIGHT);
        if (spot > 0f) {
            // The beam stands on the horizon and reaches 60° up.
            paint.sprite(sky.art[PeepArt.BEAM], beamU(sky), PeepSky.elevationToY(30f), 0.25f, 1f, 0f,
                    PeepSky.tint(0.5f * spot * cover, PeepSky.HOT), true);
        }
        float sun = sky.w(PeepSong.THE_BRIGHTSIDE) + sky.w(PeepSong.SUNLIGHT_ON_YOUR_SKIN);
        if (sun > 0f) {
            float breathe = 0.9f + 0.1f * class_3532.method_15374(time * 0.4f);
            paint.glow(sky.stageU, PeepSky.elevationToY(6f), 0.35f, 0xFFE0B0, 0.5f * sun * cover * breathe);
        }
    }

    /** How lit (u, up) is by the Spotlight's beam, 0..1. */
    static float spotlightOn(PeepSky sky, float u, float up) {
        float across = Math.abs(PeepSky.wrapDelta(u - beamU(sky))) * 360f * class_3532.method_15362(up * 0.017453292f);
        return (1f - PeepSky.smooth(3f, 9f, across)) * (1f - PeepSky.smooth(55f, 62f, up));
    }

    /** Embers rising behind the stickers under Hellboy and Life Is Beautiful. */
    static void behind(PeepSky sky, SkyPaint paint, float time) {
        float hell = sky.w(PeepSong.HELLBOY);
        float lift = hell + sky.w(PeepSong.LIFE_IS_BEAUTIFUL);
        if (lift <= 0f) return;
        for (int i = 0; i < MOTES; i++) {
            float rise = class_3532.method_22450(PeepSky.hash01(i, 0, 4) + time * 0.015f);
            float u = PeepSky.wrap(sky.stageU + PeepSky.hash01(i, 0, 3) - 0.5f);
            float up = 2f + rise * 60f;
            float a = lift * sky.alpha * (1f - PeepSky.smooth(0.7f, 1f, rise)) * sky.clearAround(u, up)
                    * sky.clearOfTattoos(u, up, 0.8f);
            if (a <= 0.003f) continue;
            paint.sprite(sky.art[PeepArt.SPARK], u, PeepSky.elevationToY(up), 0.025f, 0.025f, time * 0.3f + i,
                    PeepSky.tint(a, PeepSky.mix(PeepSky.HOT, PeepSky.DEEP, hell / lift)), true);
        }
    }

    /** Tears falling over everything under Cry Alone and Awful Things. */
    static void front(PeepSky sky, SkyPaint paint, float time) {
        float sad = Math.min(1f, sky.w(PeepSong.CRY_ALONE) + sky.w(PeepSong.AWFUL_THINGS));
        if (sad <= 0f) return;
        for (int i = 0; i < MOTES; i++) {
            float fall = class_3532.method_22450(PeepSky.hash01(i, 1, 4) - time * 0.03f);
            float u = PeepSky.wrap(sky.viewU + (PeepSky.hash01(i, 1, 3) - 0.5f) * 0.4f);
            float up = fall * 70f;
            float a = 0.6f * sad * sky.alpha * PeepSky.smooth(0f, 0.2f, fall) * sky.clearAround(u, up);
            if (a <= 0.003f) continue;
            paint.glow(u, PeepSky.elevationToY(up), 0.006f, 0xBFD8FF, a);
        }
    }

    /** Witchblades: two blades circling each shown sticker. */
    static void orbits(PeepSky sky, SkyPaint paint, float time, float witch) {
        for (int k = 0; k < sky.shownTattoos; k++) {
            float a = 0.8f * witch * sky.tGlow[k];
            if (a <= 0.003f) continue;
            float up = (0.72f - sky.ty[k]) * 60f;
            // A y unit is 60° high; across, a turn is 360° cos(up) wide.
            float perU = 60f / (360f * Math.max(0.2f, class_3532.method_15362(up * 0.017453292f)));
            for (int j = 0; j < 2; j++) {
                float angle = time * 1.6f + k * 1.1f + j * 3.1415927f;
                float u = sky.tu[k] + class_3532.method_15362(angle) * sky.tw[k] * 0.65f * perU;
                float y = sky.ty[k] + class_3532.method_15374(angle) * sky.th[k] * 0.65f;
                float size = 0.3f * sky.th[k];
                paint.sprite(sky.art[PeepArt.BLADE], PeepSky.wrap(u), y, size, size, angle,
                        PeepSky.tint(a, 0xC896FF), true);
            }
        }
    }

    /** 4 Gold Chains: a sparkle blinking at a fresh spot on each shown sticker. */
    static void goldSparkles(PeepSky sky, SkyPaint paint, float time, float gold) {
        for (int k = 0; k < sky.shownTattoos; k++) {
            float phase = time * 0.8f + PeepSky.hash01(k);
            int run = class_3532.method_15375(phase);
            float blink = class_3532.method_15374(3.1415927f * class_3532.method_22450(phase));
            float a = gold * sky.tGlow[k] * blink;
            if (a <= 0.003f) continue;
            float up = (0.72f - sky.ty[k]) * 60f;
            float perU = 60f / (360f * Math.max(0.2f, class_3532.method_15362(up * 0.017453292f)));
            float u = sky.tu[k] + (PeepSky.hash01(k, run, 1) - 0.5f) * sky.tw[k] * 0.7f * perU;
            float y = sky.ty[k] + (PeepSky.hash01(k, run, 2) - 0.5f) * sky.th[k] * 0.7f;
            float size = 0.25f * sky.th[k] * blink;
            paint.sprite(sky.art[PeepArt.SPARK], PeepSky.wrap(u), y, size, size, 0f, PeepSky.tint(a, PeepSky.GOLD), true);
        }
    }
}
