/*
 * Runs AtmosphereAurora and PeepSky through their jobs and checks RenderSystem's static counters
 * after each step. Because those counters live for the whole process, each scenario records them
 * first and compares only the differences. peep builds its art on a background executor while this
 * thread keeps calling ready. It then steps the cross-fade, puts a lyric line over a sticker to
 * see it hidden, and closes everything.
 */
package net.valnenia.client.module.impl.render;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.class_4587;

/** The sky effects driven as their owner in this package would, in the stand-in game. */
public final class SkyTries {
    private SkyTries() {}

    private static void check(boolean ok, String what) {
        // Appending report() puts every counter into the failure message.
        if (!ok) throw new AssertionError(what + "\n" + RenderSystem.report());
    }

    /** The aurora builds its 1152 quads into its mesh and draws them with an intensity. */
    public static void aurora() {
        long vertices = RenderSystem.verticesUploaded;
        long quads = RenderSystem.quadsDrawn;
        int draws = RenderSystem.draws;
        AtmosphereAurora aurora = new AtmosphereAurora();
        aurora.render(new class_4587(), 0.8f, 12.5f, 0xFF2BD67B, 0xFF7A4BFF);
        System.out.println("[try] aurora: " + RenderSystem.report() + ", alpha " + RenderSystem.lastAlpha);
        // 1152 quads of four vertices each, 4608 vertices uploaded.
        check(RenderSystem.verticesUploaded - vertices == 1152 * 4, "aurora uploads 1152 quads");
        check(RenderSystem.quadsDrawn - quads == 1152 && RenderSystem.draws - draws == 1, "one draw of 1152 quads");
        check(RenderSystem.lastAlpha == 0.8f, "drawn with its intensity");
        aurora.close();
        // This counts every live buffer in the process, so it holds only if nothing else still
        // owns one.
        check(RenderSystem.liveBuffers() == 0, "mesh freed on close");
    }

    /** PeepSky loads, cross-fades, keeps its stickers off the words, draws and closes. */
    public static void peep() throws InterruptedException {
        PeepSky sky = new PeepSky();
        SkyPaint paint = new SkyPaint(new class_4587());
        // A daemon thread cannot keep the JVM alive if the build never finishes.
        ExecutorService raster = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "peep-raster");
            t.setDaemon(true);
            return t;
        });
        int made = RenderSystem.texturesMade;
        sky.ready(paint, raster);
        // The first ready only starts the build: art is still null and the sky holds work in
        // progress.
        check(sky.art == null && sky.holding(), "the build runs in the background");
        // Up to 1500 polls of 20 ms, about 30 s. RenderSystem binds GPU calls to the first thread
        // that makes one, so uploads made through ready stay on this thread.
        for (int i = 0; i < 1500 && sky.art == null; i++) {
            Thread.sleep(20);
            sky.ready(paint, raster);
        }
        raster.shutdown();
        System.out.println("[try] peep: uploaded " + (RenderSystem.texturesMade - made) + " textures on "
                + Thread.currentThread().getName() + "; " + RenderSystem.report());
        // 11 stickers with four passes each, 44 textures, plus one per image from
        // PeepArt.drawAll().
        check(RenderSystem.texturesMade - made == 11 * 4 + PeepArt.drawAll().length, "every sticker pass and effect image");

        // Star Shopping from the start, then Crybaby: two seconds of cross-fade at 20 frames a second.
        float nan = Float.NaN;
        sky.lyrics(0f, nan, 0f, 0f, 0f, nan, 0f, 0f);
        // A fresh sky snaps straight to the first song.
        sky.update(0.05f, PeepSong.STAR_SHOPPING, 1f, 0f, 0.5f, 0f, 0f);
        for (int f = 1; f <= 40; f++) {
            // 40 frames of 0.05 s each span the two-second cross-fade.
            sky.update(0.05f, PeepSong.CRYBABY, 1f, 0f, 0.5f, 0f, 0f);
            if (f % 10 == 0) {
                System.out.printf("[try] %.1f s: star shopping %.3f, crybaby %.3f%n", f * 0.05f,
                        sky.w(PeepSong.STAR_SHOPPING), sky.w(PeepSong.CRYBABY));
            }
            // Twenty frames make one second, and the eased weight at the midpoint is 0.5.
            if (f == 20) check(Math.abs(sky.w(PeepSong.CRYBABY) - 0.5f) < 0.01f, "halfway at one second");
        }
        check(sky.w(PeepSong.CRYBABY) > 0.999f && sky.w(PeepSong.STAR_SHOPPING) < 0.001f, "done after two seconds");

        // Back on Star Shopping (no fronts), find sticker 0, then put the lyric line on it.
        sky.update(0f, PeepSong.STAR_SHOPPING, 0f, 0f, 0.5f, 0f, 0f);
        float time = 3f;
        int draws = RenderSystem.draws;
        int textured = RenderSystem.texturedDraws;
        sky.draw(paint, 1f, time);
        System.out.println("[try] one frame: " + (RenderSystem.draws - draws) + " draws, "
                + (RenderSystem.texturedDraws - textured) + " textured, " + sky.shownTattoos + " stickers");
        // Untextured draws must reach 896 + 128 + 256 + 140 = 1420.
        check(RenderSystem.draws - draws - (RenderSystem.texturedDraws - textured) >= 64 * 14 + 64 * 2 + 64 * 4 + 140,
                "dome, rim and horizon bands, and the stars");
        check(RenderSystem.texturedDraws - textured >= 11, "every sticker drawn");
        float u = sky.tu[0];
        // Elevation in degrees; for example ty 0.22 gives (0.72 - 0.22) * 60 = 30.
        float up = (0.72f - sky.ty[0]) * 60f;
        float open = sky.tGlow[0];
        // The 12 and 2 passed here return in the overlap test below as horizontal and vertical
        // half extents in degrees.
        sky.lyrics(u, up, 12f, 2f, u, nan, 0f, 0f);
        // Aiming half a turn away keeps the crosshair off the sticker, so only the words can hide
        // it.
        sky.update(0f, PeepSong.STAR_SHOPPING, 0f, u + 0.5f, u + 0.5f, 0f, 0f);
        sky.draw(paint, 1f, time);
        System.out.printf("[try] sticker 0 at u %.3f, %.1f deg up: glow %.2f without words, %.2f under the line%n",
                u, up, open, sky.tGlow[0]);
        check(open > 0.3f && sky.tGlow[0] < 0.01f, "the sticker under the line is hidden");
        for (int k = 0; k < sky.shownTattoos; k++) {
            float kUp = (0.72f - sky.ty[k]) * 60f;
            // The wrapped u difference times 360 gives degrees of azimuth, shrunk by cos of
            // elevation. At 60° up, cos is 0.5, which halves the distance.
            float across = Math.abs(PeepSky.wrapDelta(sky.tu[k] - u)) * 360f * (float) Math.cos(Math.toRadians(kUp));
            // A sticker is over the words when both offsets fall inside the line's half extents
            // widened by the sticker's own size times 24.
            boolean over = across < 12f + sky.tw[k] * 24f && Math.abs(kUp - up) < 2f + sky.th[k] * 24f;
            check(!over || sky.tGlow[k] < 0.01f, "sticker " + k + " shows over the words");
        }

        int closed = RenderSystem.texturesClosed;
        sky.close();
        System.out.println("[try] closed " + (RenderSystem.texturesClosed - closed) + " textures; " + RenderSystem.report());
        // liveTextures counts every texture in the process, not only this sky's.
        check(RenderSystem.liveTextures() == 0 && !sky.holding(), "every image closed");
    }
}
