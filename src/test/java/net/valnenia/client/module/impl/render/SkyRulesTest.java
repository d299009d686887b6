package net.valnenia.client.module.impl.render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.class_4587;
import org.junit.jupiter.api.Test;

/** The rules the sky jobs rest on; plain code, no mixin needed. */
class SkyRulesTest {
    private static final float NAN = Float.NaN;

    @Test
    void crossFadeEasesEachSongAndLeavesTheRestToTheBase() {
        PeepSky sky = new PeepSky();
        sky.lyrics(0f, NAN, 0f, 0f, 0f, NAN, 0f, 0f);
        sky.update(0.1f, PeepSong.STAR_SHOPPING, 1f, 0f, 0f, 0f, 0f);
        assertEquals(1f, sky.w(PeepSong.STAR_SHOPPING), "a fresh sky snaps to the song");
        for (int f = 0; f < 5; f++) sky.update(0.1f, PeepSong.CRYBABY, 1f, 0f, 0f, 0f, 0f);
        // Linear weights 0.75 and 0.25 after half a second, shown through smootherstep.
        assertEquals(0.896f, sky.w(PeepSong.STAR_SHOPPING), 0.001f);
        assertEquals(0.104f, sky.w(PeepSong.CRYBABY), 0.001f);
        // Between songs both fade out: 0.4 and 0 after 0.7 s more, so the base palette fills the rest.
        for (int f = 0; f < 7; f++) sky.update(0.1f, null, 1f, 0f, 0f, 0f, 0f);
        assertEquals(0.317f, sky.w(PeepSong.STAR_SHOPPING), 0.001f);
        assertEquals(0f, sky.w(PeepSong.CRYBABY));
        sky.update(0.1f, PeepSong.GHOST_GIRL, 0f, 0f, 0f, 0f, 0f);
        assertEquals(1f, sky.w(PeepSong.GHOST_GIRL), "no presence snaps");
        assertEquals(0f, sky.w(PeepSong.STAR_SHOPPING));
    }

    @Test
    void mipChainHalvesToOneTexelWeightedByAlpha() {
        int[][] levels = SkyMips.chain(new int[244 * 148], 244, 148);
        int[] texels = new int[levels.length];
        for (int k = 0; k < levels.length; k++) texels[k] = levels[k].length;
        assertArrayEquals(new int[] {244 * 148, 122 * 74, 61 * 37, 30 * 18, 15 * 9, 7 * 4, 3 * 2, 1}, texels);
        assertEquals(2, SkyMips.chain(new int[3], 3, 1).length);
        // One opaque red texel among three clear ones stays red at a quarter alpha.
        int[][] red = SkyMips.chain(new int[] {0xFFFF0000, 0, 0x00FFFFFF, 0}, 2, 2);
        assertEquals(0x40FF0000, red[1][0]);
    }

    @Test
    void stickersKeepClearOfTheColumnAboveTheWordsAndOfTheCrosshair() throws InterruptedException {
        PeepSky sky = new PeepSky();
        SkyPaint paint = new SkyPaint(new class_4587());
        ExecutorService raster = Executors.newSingleThreadExecutor();
        for (int i = 0; i < 1500 && sky.art == null; i++) {
            sky.ready(paint, raster);
            Thread.sleep(20);
        }
        raster.shutdown();
        // Sticker 8 (the horseshoe) rides highest, near 49°.
        float u = frame(sky, paint, NAN, 0.5f, 0f)[0];
        float up = (0.72f - sky.ty[8]) * 60f;
        assertTrue(sky.tGlow[8] > 0.3f);
        assertTrue(frame(sky, paint, up - 15f, u + 0.5f, 0f)[1] < 0.01f, "words well below still clear the column");
        assertTrue(frame(sky, paint, up + 15f, u + 0.5f, 0f)[1] > 0.3f, "words well above leave it be");
        assertTrue(frame(sky, paint, NAN, u, up)[1] < 0.01f, "the crosshair on it hides it");
        sky.close();
    }

    /** One frame at time 3 with a narrow lyric line over sticker 8's u; returns its u and glow. */
    private static float[] frame(PeepSky sky, SkyPaint paint, float lineUp, float aim, float viewUp) {
        float u = sky.shownTattoos > 8 ? sky.tu[8] : 0f;
        sky.lyrics(u, lineUp, 4f, 2f, u, NAN, 0f, 0f);
        sky.update(0f, PeepSong.STAR_SHOPPING, 0f, aim, aim, viewUp, 0f);
        sky.draw(paint, 1f, 3f);
        return new float[] {sky.tu[8], sky.tGlow[8]};
    }
}
