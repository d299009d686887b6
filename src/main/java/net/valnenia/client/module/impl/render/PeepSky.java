package net.valnenia.client.module.impl.render;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.imageio.ImageIO;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;
import net.minecraft.class_9848;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Peep sky easter egg: a shaded dome with a glowing horizon, drifting
 * bokeh and stars, and the tattoo sprites laid out around the view, each
 * song blending in its own palette and effects.
 *
 * <p>Every song's look arrives and departs in step: weights approach their
 * target linearly (owned by {@link #update}) and are eased between their
 * endpoints by {@link #smootherstep}.
 */
@Environment(EnvType.CLIENT)
final class PeepSky {

    private static final Logger LOGGER = LoggerFactory.getLogger("Anubis");

    static final int PINK = 0xFF4FB0;
    static final int HOT = 0xFFD6F0;
    static final int DEEP = 0xC2186B;

    /** Blur radius of each tattoo's neon halo. */
    private static final int BLUR = 9;
    /**
     * Gradient columns round the dome; ROWS bands run from the lifting edge to the nadir.
     */
    private static final int SEGMENTS = 64;
    private static final int ROWS = 14;
    /** Padding so the halo blurs past the art instead of against the edge. */
    private static final int TATTOO_PAD = 26;
    /** The raster target: every sticker fits this box after upscaling. */
    private static final int TATTOO_MAX = 320;

    /** Share of the sky's level spent fading the dome in; the rest brings in the tattoos. */
    private static final float COVER_SHARE = 0.7f;
    /** The share of a tattoo's drawn size treated as solid art. */
    private static final float TATTOO_ART = 0.8f;
    /** Turns of the tattoo ring per second. */
    static final float SPIN_PER_SECOND = 0.02f;

    private static final String TATTOOS = "/assets/anubis/textures/peep/";
    private static final String[] KINDS = {
            "crybaby", "star", "anarchy", "cake", "heart",
            "wave", "rose", "mom", "horseshoe", "hellboy", "rip",
    };

    /** Kinds with their own handling. */
    static final int CRYBABY = 0;
    /**
     * These must match positions in KINDS: crybaby 0, star 1, rip 10.
     */
    static final int STAR = 1;
    static final int RIP = 10;

    /** Elevations above the horizon, in degrees, by kind. */
    private static final float[] ELEVATION = {26f, 41f, 18f, 34f, 46f, 22f, 30f, 38f, 49f, 23f, 36f};

    /** Degrees of sky each sticker is drawn across. */
    private static final float[] SIZE = {8f, 6f, 10f, 8f, 6f, 7f, 9f, 5f, 6f, 6f, 12f};

    /** Stars and drifting bokeh glows. */
    private static final int STARS = 140;
    private static final int BOKEH = 12;

    /** Seconds a song's look takes to cross-fade. */
    private static final float CROSSFADE_SECONDS = 2f;
    /** How fast the stage follows the view, per second. */
    private static final float STAGE_FOLLOW = 0.5f;
    /** Falling Down's drift: tattoos and stars fall one full band every 70 s,
     * wrapping back to the top. */
    private static final float FALL_PER_SECOND = 0.014285714f;
    /** The bands the fall wraps through, in degrees, for tattoos and for stars. */
    private static final float FALL_LOW = 12f;
    private static final float FALL_HIGH = 64f;
    private static final float STAR_LOW = -1.5f;
    private static final float STAR_HIGH = 86f;
    /** Base size of a front tattoo, in degrees, and its scale. */
    private static final float FRONT_DEGREES = 15f;
    private static final float FRONT_SCALE = 1.4f;
    /** The clearance a tattoo keeps from the song's words. */
    private static final float FRONT_GAP = 2.5f;
    /** How far up a front may climb before it moves below the words. */
    private static final float FRONT_CEILING = 74f;
    /** Rate at which the cleared strip's width eases toward the words'. */
    private static final float LYRIC_EASE = 3f;
    private static final float PARTICLE_KEEP_OUT = 1f;
    /** Keep-out beside and below the words, in degrees. */
    private static final float TEXT_GAP = 3f;
    private static final float TEXT_GAP_BELOW = 1f;
    /** Where the room tails off past the keep-out. */
    private static final float TEXT_FADE = 5f;
    private static final float TEXT_FADE_BELOW = 1.5f;
    /** Half-width of the column kept clear above the lyric line. */
    private static final float COLUMN_HALF = 14f;
    /** The soft clearance around the crosshair, in degrees. */
    private static final float AIM_NEAR = 6f;
    private static final float AIM_FAR = 15f;

    private static final float HORIZON_HOLD = 0.04f;
    private static final float HORIZON_DEEP = 0.36f;
    private static final float HORIZON_FADE = 0.6f;
    private static final float HORIZON_DEEP_SHARE = 0.78f;

    /** A heartbeat's strike and the fading tail between strikes. */
    private static final float BEAT_RISE = 0.14f;

    static final int GOLD = 0xFFE27A;
    /** Pale blue of the ghost songs' glow. */
    private static final int GHOST = 0xD8CCFF;

    private static final float LIT_GLOW = 0.6f;

    @Environment(EnvType.CLIENT)
    private record Built(int generation, int[][][] tattoos, int[][][] rims, int[][][] golds,
                         int[][][] veils, int[] widths, int[] heights, int[] kinds,
                         PeepArt.Art[] art, int[][][] artLevels) {}

    /** Slots in the shared anchor table. */
    static final int ANCHORS = 512;
    /** Where the haunts live in the shared anchor table. */
    private static final int GHOST_SLOTS = ANCHORS - KINDS.length;
    /** How fast the haunts move on. */
    private static final float HAUNT_SPEED = 0.42f;
    /** Phase offset between the haunts. */
    private static final float HAUNT_PHASE = 3.5f;
    /** Azimuth offsets the ghosts haunt, and whether they sit high. */
    private static final float[] HAUNT_AZIMUTH = {-40f, -40f, -56f, -56f, -33f, -33f, 33f, 33f, 40f, 40f, 56f};
    private static final boolean[] HAUNT_HIGH = {false, false, true, true, true, true, true, true, false, false, true};

    /**
     * built and generation are shared with the raster thread, which reads generation and writes
     * built; building is only touched by the caller of ready() and close().
     */
    private volatile Built built;
    private volatile int generation;
    private boolean building;
    private SkyImage[] tattoos;
    private SkyImage[] rims;
    private SkyImage[] golds;
    private SkyImage[] veils;
    private int[] kinds;
    SkyImage[] art;

    /**
     * weight is the linear ramp toward 1 for the playing song and 0 for the rest. shown is that
     * ramp after smootherstep, scaled so it sums to at most 1, and every blend reads it.
     */
    private final float[] weight = new float[PeepSong.ALL.length];
    private final float[] shown = new float[PeepSong.ALL.length];
    /** Seconds each song has been playing; reset once it has faded out. */
    private final float[] songAge = new float[PeepSong.ALL.length];
    /** Each front's smooth lean above its words, by sticker kind. */
    private final float[] frontLean = new float[KINDS.length];

    /** The track as last told; null between songs */
    private PeepSong song;

    /** This frame's state, read by the effect passes. */
    float time;
    float alpha;
    float viewU;
    /** Where the camera aims. */
    float aimU;
    float viewUp;

    /** The spot the scene has caught up to, trailing the view. */
    float stageU = Float.NaN;

    /** Momentary lift when her heart beats; zero otherwise. */
    float pulse;

    /** The horizon colour handed to the world. */
    int horizonRgb;

    /** How strongly the world takes on the horizon colour this frame. */
    float horizonShare;

    private float fall;
    private float fallFade;
    private boolean fresh = true;

    /** Hysteresis state: the run each slot's u was chosen in, the anchor, and
     * which rest is held. */
    private final float[] anchorU = new float[ANCHORS];
    private final int[] anchorRun = new int[ANCHORS];
    /**
     * pick holds a byte, so choices must fit in 0..127; picked() returns -1 for a slot with no
     * pick this run.
     */
    private final byte[] pick = new byte[ANCHORS];
    private final int[] pickRun = new int[ANCHORS];

    /** The chorus's words as of this frame: where they sit, in degrees. */
    private boolean lyricsShown;
    private float lyricU, titleU;
    private float lyricUp = 28f;
    // The strip's half-width eases toward the words' width instead of snapping to it.
    private float lineHalfWide, lineHalfTall, titleUp, titleHalfWide, titleHalfTall;
    private float wantLineWide, wantTitleWide;

    /** The look blended from the active songs and the base, finished for drawing */
    private final Look look = new Look();

    /** The sprites on screen this frame (rebuilt by {@link #layoutTattoos}). */
    private static final int MAX_SHOWN = KINDS.length * 2;
    /**
     * Parallel per-sprite arrays, valid below shownTattoos. tu is in turns; ty, tw and th are in
     * screen units.
     */
    final float[] tu = new float[MAX_SHOWN];
    final float[] ty = new float[MAX_SHOWN];
    final float[] tw = new float[MAX_SHOWN];
    final float[] th = new float[MAX_SHOWN];
    final float[] tGlow = new float[MAX_SHOWN];
    /** 1 for a tattoo placed beside the words, 0 for one on the ring. */
    final float[] tFront = new float[MAX_SHOWN];
    final float[] tLit = new float[MAX_SHOWN];
    private final float[] tSpin = new float[MAX_SHOWN];
    private final float[] tAlpha = new float[MAX_SHOWN];
    private final float[] tGhost = new float[MAX_SHOWN];
    private final int[] tTex = new int[MAX_SHOWN];
    int shownTattoos;

    /** The featured tattoos laid out beside the words, rebuilt every frame. */
    private static final int MAX_FRONTS = KINDS.length;
    /**
     * Parallel per-front arrays in degrees, valid below fronts; fIndex is the texture each came
     * from.
     */
    final float[] fU = new float[MAX_FRONTS];
    final float[] fUp = new float[MAX_FRONTS];
    final float[] fTall = new float[MAX_FRONTS];
    final float[] fHalfW = new float[MAX_FRONTS];
    final float[] fHalfT = new float[MAX_FRONTS];
    final float[] fShow = new float[MAX_FRONTS];
    private final int[] fIndex = new int[MAX_FRONTS];
    int fronts;

    PeepSky() {
        // Integer.MIN_VALUE marks every slot as set in no run yet, so the first anchor() and
        // picked() for a run start afresh.
        Arrays.fill(anchorRun, Integer.MIN_VALUE);
        Arrays.fill(pickRun, Integer.MIN_VALUE);
    }

    /** The night's drawn character. */
    @Environment(EnvType.CLIENT)
    private static final class Look {
        final float[] rgb = new float[7 * 3];
        float glowStrength;
        float light;
        float starLight;
        float hazeLight;
        int topColor;
        int deepColor;
        int duskColor;
        int nightColor;
        int hazeColor;
        int rimColor;
        int glowColor;
    }

    @Environment(EnvType.CLIENT)
    private record Palette(int top, int deep, int dusk, int night, int haze, int rim, int glow,
                   float glowStrength, float light, float starLight) {}

    // Base — used for the time outside any song
    private static final Palette BASE = new Palette(
            16732080, 12720235, 1836056, 525072, 3934768, 16766704, 16732080,
            0.42f, 1.00f, 1.00f);

    // Per song — the aesthetic of each track
    private static Palette palette(PeepSong song) {
        return switch (song) {
            case STAR_SHOPPING -> new Palette(
                    16732080, 12720235, 1574434, 394260, 3017786, 16766704, 16740296,
                    0.40f, 1.00f, 1.20f);
            case CRYBABY -> new Palette(
                    15751854, 11016294, 1574426, 459791, 3412026, 16766704, 15755960,
                    0.38f, 0.92f, 0.90f);
            case CRY_ALONE -> new Palette(
                    12073606, 7999568, 1114896, 262664, 2230304, 15760056, 12720235,
                    0.26f, 0.68f, 0.40f);
            case HELLBOY -> new Palette(
                    16727406, 11539004, 1967116, 655878, 4720670, 16752312, 16724821,
                    0.52f, 1.00f, 0.85f);
            case BEAMER_BOY -> new Palette(
                    14241744, 8002188, 1181220, 328468, 2363456, 15780095, 11554303,
                    0.34f, 0.90f, 0.90f);
            case SPOTLIGHT -> new Palette(
                    12728968, 7999568, 1442831, 393739, 2492966, 15909598, 12720235,
                    0.32f, 0.85f, 0.80f);
            case THE_BRIGHTSIDE -> new Palette(
                    16740277, 12728960, 4198974, 2886188, 15764620, 16769224, 16756848,
                    0.48f, 1.00f, 0.45f);
            case SUNLIGHT_ON_YOUR_SKIN -> new Palette(
                    16751540, 13654656, 5247556, 3017264, 16746144, 16770760, 16760944,
                    0.40f, 1.00f, 0.60f);
            case LIFE_IS_BEAUTIFUL -> new Palette(
                    16740250, 13117530, 2492440, 1049610, 5904440, 16765660, 16742550,
                    0.46f, 1.00f, 0.90f);
            case FALLING_DOWN -> new Palette(
                    14711487, 9186424, 1509924, 525846, 2889272, 16046320, 15043792,
                    0.32f, 0.90f, 1.00f);
            case SAVE_THAT_SHIT -> new Palette(
                    16732080, 13639802, 2229532, 656144, 4721718, 16766704, 16732080,
                    0.48f, 1.00f, 1.00f);
            case AWFUL_THINGS -> new Palette(
                    9050714, 4852272, 786952, 196868, 2754592, 14701982, 12720235,
                    0.30f, 0.62f, 0.45f);
            case WITCHBLADES -> new Palette(
                    13127167, 8002216, 1705520, 656408, 4593238, 15255807, 14835936,
                    0.44f, 0.95f, 0.85f);
            case FOUR_GOLD_CHAINS -> new Palette(
                    16736170, 12720235, 2033430, 656392, 4854832, 16770736, 16732080,
                    0.50f, 1.00f, 1.00f);
            case GHOST_BOY -> new Palette(
                    12352724, 7617154, 2362428, 1378338, 5121634, 14735600, 13671666,
                    0.42f, 0.85f, 0.70f);
            case GHOST_GIRL -> new Palette(
                    15774948, 12093128, 4991604, 3415640, 14198482, 16773370, 16769268,
                    0.46f, 1.00f, 0.60f);
        };
    }

    private static final Palette[] PALETTES = new Palette[PeepSong.ALL.length];
    static {
        // palette() has no default branch, so a song added without a palette fails to compile.
        // PALETTES is indexed by ordinal.
        for (PeepSong s : PeepSong.ALL) PALETTES[s.ordinal()] = palette(s);
    }

    /**
     * Uploads the tattoo textures once the background build has finished,
     * starting that build first if nothing is on its way.
     */
    void ready(SkyPaint paint, ExecutorService raster) {
        if (tattoos != null) return;

        Built b = built;
        // A finished build from an earlier generation is dropped here, so textures made before
        // close() are never uploaded.
        if (b != null && b.generation() != generation) {
            b = null;
            built = null;
        }
        if (b == null) {
            if (!building) {
                building = true;
                final int ticket = generation;
                raster.submit(() -> {
                    // The ticket is checked before and after the build. close() bumps generation,
                    // so a build that began before a close neither starts nor publishes textures
                    // for the old generation.
                    if (ticket != generation) return;
                    try {
                        Built fresh = build(ticket);
                        if (ticket == generation) built = fresh;
                    } catch (RuntimeException | Error failure) {
                        LOGGER.warn("[Anubis] Sky easter egg textures couldn't be drawn", failure);
                    }
                });
            }
            return;
        }

        SkyImage[] newTattoos = new SkyImage[b.tattoos().length];
        SkyImage[] newRims = new SkyImage[newTattoos.length];
        SkyImage[] newGolds = new SkyImage[newTattoos.length];
        SkyImage[] newVeils = new SkyImage[newTattoos.length];
        SkyImage[] newArt = new SkyImage[b.art().length];
        // If any upload throws, every texture made so far in this call is closed and the fields
        // keep their old values. built stays set, so the next call tries the upload again.
        try {
            for (int i = 0; i < newTattoos.length; i++) {
                newTattoos[i] = paint.upload("peep_tattoo_" + i, b.widths()[i], b.heights()[i], b.tattoos()[i]);
                newRims[i] = paint.upload("peep_rim_" + i, b.widths()[i], b.heights()[i], b.rims()[i]);
                newGolds[i] = paint.upload("peep_gold_" + i, b.widths()[i], b.heights()[i], b.golds()[i]);
                newVeils[i] = paint.upload("peep_veil_" + i, b.widths()[i], b.heights()[i], b.veils()[i]);
            }
            for (int i = 0; i < newArt.length; i++) {
                PeepArt.Art source = b.art()[i];
                newArt[i] = paint.upload("peep_fx_" + i, source.width(), source.height(), b.artLevels()[i]);
            }
        } catch (RuntimeException | Error e) {
            closeAll(newTattoos);
            closeAll(newRims);
            closeAll(newGolds);
            closeAll(newVeils);
            closeAll(newArt);
            throw e;
        }

        kinds = b.kinds();
        rims = newRims;
        golds = newGolds;
        veils = newVeils;
        art = newArt;
        // tattoos is assigned last because its being non-null marks the upload as done, both at
        // the top of ready() and in holding().
        tattoos = newTattoos;
        built = null;
        building = false;
    }

    /** Whether textures are loaded, loading, or waiting to be uploaded. */
    boolean holding() {
        // Also true while a finished build waits for upload.
        return tattoos != null || building || built != null;
    }

    private static void closeAll(SkyImage[] textures) {
        if (textures == null) return;
        for (SkyImage tex : textures) if (tex != null) tex.close();
    }

    void close() {
        closeAll(tattoos);
        closeAll(rims);
        closeAll(golds);
        closeAll(veils);
        closeAll(art);
        tattoos = null;
        rims = null;
        golds = null;
        veils = null;
        art = null;
        // Bumping the generation orphans any build still running. Clearing building lets the next
        // ready() start a fresh one.
        generation++;
        built = null;
        building = false;
        restart();
    }

    void restart() {
        Arrays.fill(weight, 0f);
        Arrays.fill(shown, 0f);
        Arrays.fill(songAge, 0f);
        song = null;
        // A NaN stage makes the next update() snap the stage to the view.
        stageU = Float.NaN;
        fall = 0f;
        fallFade = 0f;
        fronts = 0;
        // fresh makes the next update() snap every weight and lean to its target.
        fresh = true;
        Arrays.fill(anchorRun, Integer.MIN_VALUE);
        Arrays.fill(pickRun, Integer.MIN_VALUE);
    }

    /** The resting spot for a slot: set where the stage (or, before it has
     * one, the view) stood when this run first asked for it. */
    float anchor(int slot, int run) {
        if (anchorRun[slot] != run) {
            anchorRun[slot] = run;
            // Later calls in the same run return this spot even as the stage moves on, so a
            // placement does not slide with the view.
            anchorU[slot] = Float.isNaN(stageU) ? viewU : stageU;
        }
        return anchorU[slot];
    }

    /** The slot's spot if it was already set this run, else NaN. */
    float anchored(int slot, int run) {
        return anchorRun[slot] == run ? anchorU[slot] : Float.NaN;
    }

    /** The rest the slot holds this run, or -1 for a fresh pick. */
    int picked(int slot, int run) {
        return pickRun[slot] == run ? pick[slot] : -1;
    }

    /** Remembers a rest won from scratch (honoured only until the next run). */
    void pick(int slot, int run, int choice) {
        pickRun[slot] = run;
        pick[slot] = (byte) choice;
    }

    /**
     * The frame's words: where they sit, which the clearance tests keep
     * stars and tattoos out of. Pass NaN up when no chorus is shown.
     */
    void lyrics(float lineU, float lineUp, float lineHalfWide, float lineHalfTall,
                float titleU, float titleUp, float titleHalfWide, float titleHalfTall) {
        // Call this before update() each frame. update() moves the words' spots onto the view when
        // none are shown.
        lyricsShown = !Float.isNaN(lineUp);
        lyricU = wrap(lineU);
        this.titleU = wrap(titleU);
        lyricUp = lyricsShown ? lineUp : 28f;
        this.lineHalfTall = lineHalfTall;
        this.titleUp = titleUp;
        this.titleHalfTall = titleHalfTall;
        wantLineWide = lyricsShown ? lineHalfWide : 0f;
        wantTitleWide = lyricsShown ? titleHalfWide : 0f;
    }

    /**
     * Eases every song's look toward the playing song and advances the
     * frame's view, stage and fall state.
     *
     * @param dt           seconds this frame
     * @param track        the song now playing (null between songs)
     * @param presence     how present the sky is; at or below 0 everything snaps
     * @param scene        where the view is
     * @param scan         where the camera aims
     * @param viewUp       the camera's elevation
     * @param heartbeat    the heartbeat's momentary lift
     */
    void update(float dt, PeepSong track, float presence, float scene, float scan, float viewUp, float heartbeat) {
        this.song = track;

        // A hidden or freshly started sky snaps straight to its targets.
        boolean snap = presence <= 0f || fresh;
        fresh = false;

        // The cross-fade runs linearly: the smooth step at each end is the
        // shown curve's job (smootherstep()).
        float step = dt / CROSSFADE_SECONDS;

        float total = 0f;
        for (int i = 0; i < weight.length; i++) {
            boolean active = song != null && song.ordinal() == i;
            float target = active ? 1f : 0f;
            weight[i] = snap ? target
                    : weight[i] < target ? Math.min(target, weight[i] + step) : Math.max(target, weight[i] - step);
            // smootherstep is symmetric, s(1 - t) = 1 - s(t), so a clean cross-fade sums to
            // exactly 1. Weights 0.25 and 0.75 give shown 0.104 and 0.896.
            shown[i] = smootherstep(weight[i]);
            total += shown[i];

            // Age stops at 100000 s so the float never grows without bound. It resets only once
            // the weight is back at 0, so a song faded back in before then keeps counting.
            songAge[i] = active ? Math.min(songAge[i] + dt, 100000f)
                    : weight[i] <= 0f ? 0f : songAge[i];
        }

        // Overlapping looks must not add up past one.
        if (total > 1f) {
            for (int i = 0; i < shown.length; i++) shown[i] /= total;
        }

        // The fronts' leans ease to their poses so they glide between layouts.
        for (int k = 0; k < frontLean.length; k++) {
            // The featured kind leans 2° down and every other kind 3° up. layoutFronts scales the
            // lean by away, so it only shows while a front is fading.
            float target = song != null && frontSlot(song, k) ? -2f : 3f;
            // A front that is not shown at all jumps straight to its target, so it appears already
            // in pose.
            frontLean[k] = snap || featured(k) <= 0f ? target
                    : frontLean[k] + (target - frontLean[k]) * Math.min(1f, dt * 2.5f);
        }

        viewU = wrap(scene);
        aimU = wrap(scan);
        this.viewUp = viewUp;
        // Without words, their spots follow the view, so the fronts and keep-outs sit in front of
        // the camera.
        if (!lyricsShown) {
            lyricU = viewU;
            titleU = viewU;
        }
        // The strip's half-width eases toward the words' width (instantly
        // when the sky snaps).
        float ease = snap ? 1f : Math.min(1f, dt * LYRIC_EASE);
        lineHalfWide += (wantLineWide - lineHalfWide) * ease;
        titleHalfWide += (wantTitleWide - titleHalfWide) * ease;
        this.pulse = heartbeat;

        // The stage trails the view.
        stageU = Float.isNaN(stageU) || snap ? viewU
                : wrap(stageU + wrapDelta(viewU - stageU) * Math.min(1f, dt * STAGE_FOLLOW));

        // Falling Down's drift, advanced by the song's weight and wrapped.
        float fallingWeight = w(PeepSong.FALLING_DOWN);
        // The drift is scaled by Falling Down's shown weight; at full weight one wrap of the band
        // takes 70 s.
        if (fallingWeight > 0.001f) {
            fall = class_3532.method_22450(fall + dt * FALL_PER_SECOND * fallingWeight);
        }
        // Keep the travel state live while the fall fades out, then reset it
        // so a reentry starts at rest instead of resuming midfall.
        fallFade = song == PeepSong.FALLING_DOWN
                ? Math.min(1f, fallFade + step)
                : Math.max(0f, fallFade - step);
        if (fallFade <= 0f) fall = 0f;
    }

    float w(PeepSong song) {
        return shown[song.ordinal()];
    }

    /** Seconds the song has been playing; 0 once it has faded out. */
    float age(PeepSong song) {
        return songAge[song.ordinal()];
    }

    /**
     * Draws the sky: the shaded dome and its rim, the horizon glow, the bokeh
     * and stars, the song effects and the tattoos.
     */
    void draw(SkyPaint paint, float visibility, float time) {
        this.time = time;
        // The first 70% of visibility fades in the dome and the last 30% the tattoos. Visibility
        // 0.35 gives cover input 0.5 and marks 0; 0.85 gives cover 1 and marks input 0.5.
        float cover = smootherstep(class_3532.method_15363(visibility / COVER_SHARE, 0f, 1f));
        float marks = smootherstep(class_3532.method_15363((visibility - COVER_SHARE) / (1f - COVER_SHARE), 0f, 1f));
        // With no cover the world still gets a zero share, so it drops the horizon tint.
        if (cover <= 0f) {
            horizonShare = 0f;
            PeepWorld.horizon(horizonRgb, 0f);
            return;
        }
        this.alpha = marks;
        // The blended look must be ready before horizon() and shade(), which read it.
        blendLook();

        // The shaded plane, from its lifting edge down to the nadir.
        float zenith = -0.78f;
        float nadir = 1.27f;
        float horizon = 0.72f;
        float cutoff = class_3532.method_16439(cover, nadir, zenith - 0.05f);
        horizon(cutoff, cover, time);
        for (int seg = 0; seg < ROWS; seg++) {
            float top = class_3532.method_16439(seg / (float) ROWS, cutoff, nadir);
            float bottom = class_3532.method_16439((seg + 1) / (float) ROWS, cutoff, nadir);
            int topShade = shade(top - cutoff, top, horizon);
            int bottomShade = shade(bottom - cutoff, bottom, horizon);
            for (int i = 0; i < SEGMENTS; i++) {
                float t0 = i / (float) SEGMENTS;
                float t1 = (i + 1) / (float) SEGMENTS;
                paint.gradient(false, t0, t1, top, bottom, topShade, bottomShade);
            }
        }

        // The lit band along the dome's edge.
        float band = 0.09f;
        int skyRim = tint(0.85f, look.topColor);
        int clearRim = tint(0f, look.topColor);
        for (int i = 0; i < SEGMENTS; i++) {
            float t0 = i / (float) SEGMENTS;
            float t1 = (i + 1) / (float) SEGMENTS;
            paint.gradient(true, t0, t1, cutoff - band, cutoff, clearRim, skyRim);
            paint.gradient(true, t0, t1, cutoff, cutoff + band * 2.2f,
                    tint(0.55f, look.rimColor), clearRim);
        }

        // Fronts are cleared and rebuilt before any effect or tattoo pass, since clearAround(),
        // clearOfFronts() and keepOut() read them.
        fronts = 0;
        if (tattoos != null) layoutFronts(time);

        boolean alive = art != null && marks > 0f;
        // Light sources come before the pictures they pattern.
        if (alive) PeepEffects.skyLight(this, paint, cover, time);
        horizonGlow(paint, cutoff, cover, time);
        // The heartbeat lights the sky behind the words.
        if (pulse > 0f && lyricsShown) {
            paint.glow(lyricU, elevationToY(lyricUp + FRONT_GAP * 0.4f), 0.4f, PINK, 0.18f * pulse * marks);
        }

        float fallOffset = fall;
        float fallWeight = smootherstep(fallFade);

        // Cry Alone dims the lights.
        float shutStars = 1f - 0.5f * w(PeepSong.CRY_ALONE);

        // The drifting bokeh glows.
        for (int i = 0; i < BOKEH; i++) {
            float x = class_3532.method_22450(i * 0.2718f
                    + time * (0.004f + 0.002f * (i % 3)) * (i % 2 == 0 ? 1f : -1f));
            float by = class_3532.method_16439(class_3532.method_22450(i * 0.5713f + 0.21f), zenith + 0.45f, 0.67f);
            // The fall wraps in degree space.
            float wake = 1f;
            if (fallWeight > 0f) {
                // home is the glow's elevation in degrees, the inverse of elevationToY(): y 0.22
                // gives 30°.
                float home = (horizon - by) * 60f;
                // descent is the glow's place in the STAR_LOW..STAR_HIGH band, shifted down by
                // fall and wrapped. Anything falling past the bottom reappears at the top, and
                // wake fades it near both ends to hide the jump.
                float descent = class_3532.method_22450((home - STAR_LOW) / (STAR_HIGH - STAR_LOW) - fallOffset);
                by = elevationToY(class_3532.method_16439(fallWeight, home, STAR_LOW + descent * (STAR_HIGH - STAR_LOW)));
                wake = class_3532.method_16439(fallWeight, 1f,
                        smooth(0f, 0.08f, descent) * (1f - smooth(0.7f, 0.85f, descent)));
            }
            // Higher elevations have smaller y, so this drops anything above the dome's lifting
            // edge.
            if (by < cutoff + 0.05f) continue;
            float breathe = 0.6f + 0.4f * class_3532.method_15374(time * (0.35f + 0.07f * i) + i * 1.3f);
            float radius = 0.07f + 0.05f * (i % 4);
            wake *= smooth(0.02f, 0.02f + radius, horizon - by);
            paint.glow(x, by, radius, i % 3 == 0 ? look.deepColor : look.topColor,
                    0.16f * breathe * cover * look.light * wake * shutStars * (1f + 0.8f * pulse));
        }

        // The stars.
        for (int i = 0; i < STARS; i++) {
            float x = class_3532.method_22450(i * 0.618034f);
            float by = class_3532.method_16439(class_3532.method_22450(i * 0.41421f + 0.13f), zenith + 0.08f, 0.74f);
            float wake = 1f;
            if (fallWeight > 0f) {
                float home = (horizon - by) * 60f;
                float descent = class_3532.method_22450((home - STAR_LOW) / (STAR_HIGH - STAR_LOW) - fallOffset);
                by = elevationToY(class_3532.method_16439(fallWeight, home, STAR_LOW + descent * (STAR_HIGH - STAR_LOW)));
                wake = class_3532.method_16439(fallWeight, 1f,
                        smooth(0f, 0.03f, descent) * (1f - smooth(0.9f, 0.99f, descent)));
            }
            if (by < cutoff + 0.01f) continue;
            float twinkle = 0.35f + 0.65f
                    * Math.max(0f, class_3532.method_15374(time * (0.9f + (i % 7) * 0.31f) + i * 2.17f));
            paint.glow(x, by, 0.004f + 0.0035f * (i % 4), i % 5 == 0 ? HOT : 0xFFF2FA,
                    Math.min(1f, 0.8f * twinkle * look.starLight) * cover * wake);
        }

        boolean marksAlive = marks > 0f && tattoos != null;
        // Reset even when nothing is laid out, so the effect passes never read last frame's
        // sprites.
        shownTattoos = 0;
        if (marksAlive) layoutTattoos(smooth(0.35f, 1f, marks) * marks, time);

        if (alive) PeepEffects.behind(this, paint, time);

        if (marksAlive) drawTattoos(paint, time);

        if (alive) PeepEffects.front(this, paint, time);
    }

    /** Works out the horizon colour and share and hands them to the world. */
    private void horizon(float cutoff, float cover, float time) {
        float horizon = 0.72f;
        int sky = shade(horizon - cutoff, horizon, horizon);
        float glow = 0f;
        // Same test as horizonGlow()'s early return, so the world only takes the glow colour when
        // the band is painted.
        if (Math.max(cutoff, horizon - 0.42f) < horizon) {
            // Same breathing as horizonGlow(), so the world tint pulses in step with the painted
            // band.
            float breathe = 0.85f + 0.15f * class_3532.method_15374(time * 0.6f);
            glow = class_3532.method_15363(look.glowStrength * cover * breathe * (1f + 0.45f * pulse), 0f, 1f);
        }
        int add = look.glowColor;
        int r = Math.min(255, Math.round((sky >> 16 & 0xff) + (add >> 16 & 0xff) * glow));
        int g = Math.min(255, Math.round((sky >> 8 & 0xff) + (add >> 8 & 0xff) * glow));
        int b = Math.min(255, Math.round((sky & 0xff) + (add & 0xff) * glow));
        horizonRgb = r << 16 | g << 8 | b;
        // The share ramps over the last 0.1 of screen height above the horizon. Cutoff 0.67 gives
        // 0.485, and 0.62 or higher gives the 0.97 cap.
        horizonShare = 0.97f * class_3532.method_15363((horizon - cutoff) / 0.1f, 0f, 1f);
        PeepWorld.horizon(horizonRgb, horizonShare);
    }

    /** The glow band over the horizon: rising to it, held, then fading below. */
    private void horizonGlow(SkyPaint paint, float cutoff, float cover, float time) {
        float horizon = 0.72f;
        // The band starts no more than 0.42 above the horizon, about 25°.
        float top = Math.max(cutoff, horizon - 0.42f);
        // Below the horizon the glow is held for 0.04, dims to 78% by 0.36 and is gone by 0.6.
        float hold = horizon + HORIZON_HOLD;
        float deep = horizon + HORIZON_DEEP;
        float below = horizon + HORIZON_FADE;
        if (top >= horizon) return;
        float breathe = 0.85f + 0.15f * class_3532.method_15374(time * 0.6f);
        float strength = look.glowStrength * cover * breathe * (1f + 0.45f * pulse);
        int glow = tint(strength, look.glowColor);
        int dim = tint(strength * HORIZON_DEEP_SHARE, look.glowColor);
        int none = tint(0f, look.glowColor);
        for (int i = 0; i < SEGMENTS; i++) {
            float t0 = i / (float) SEGMENTS;
            float t1 = (i + 1) / (float) SEGMENTS;
            paint.gradient(true, t0, t1, top, horizon, none, glow);
            paint.gradient(true, t0, t1, horizon, hold, glow, glow);
            paint.gradient(true, t0, t1, hold, deep, glow, dim);
            paint.gradient(true, t0, t1, deep, below, dim, none);
        }
    }

    /** How much a box of the given half size at (u, up) overlaps the words. */
    float lyricBox(float u, float up, float halfWide, float halfTall) {
        if (!lyricsShown) return 0f;
        // squeeze turns a difference in u, in turns, into degrees across at this elevation. The
        // span narrows toward the zenith, so boxes keep the same apparent width.
        float squeeze = 360f * class_3532.method_15362(up * 0.017453292f);
        // A strip under 0.05° wide counts as absent, and a narrow one fades in over its first 3°
        // so an opening line does not pop the keep-out on. Boxes grow by 2.5° across and 2° up and
        // down beyond the words.
        float line = lineHalfWide <= 0.05f ? 0f
                : smooth(0f, 3f, lineHalfWide) * box(Math.abs(wrapDelta(u - lyricU)) * squeeze, up - lyricUp,
                lineHalfWide + halfWide + 2.5f, lineHalfTall + halfTall + 2f);
        float title = titleHalfWide <= 0.05f ? 0f
                : smooth(0f, 3f, titleHalfWide) * box(Math.abs(wrapDelta(u - titleU)) * squeeze, up - titleUp,
                titleHalfWide + halfWide + 2.5f, titleHalfTall + halfTall + 2f);
        return Math.max(line, title);
    }

    /** How visible a particle may be at (u, up): away from the words and the crosshair. */
    float clear(float u, float up) {
        float keep = 1f - PARTICLE_KEEP_OUT * lyricBox(u, up, 0.8f, 0.8f);
        float e1 = up * 0.017453292f;
        float e2 = viewUp * 0.017453292f;
        float cos = class_3532.method_15374(e1) * class_3532.method_15374(e2) + class_3532.method_15362(e1)
                * class_3532.method_15362(e2) * class_3532.method_15362((u - aimU) * 6.2831855f);
        // 0.93 is about 21.6° off the aim, already past the 20° where the fade ends, so the acos
        // is skipped wherever the result would be full visibility.
        if (cos < 0.93f) return keep;
        // The clamp keeps acos defined when rounding pushes cos just above 1.
        float degrees = (float) Math.acos(Math.min(1f, cos)) * 57.295776f;
        return keep * smooth(9f, 20f, degrees);
    }

    float clearAround(float u, float up) {
        float keep = clear(u, up);
        return keep > 0f ? keep * clearOfFronts(u, up) : 0f;
    }

    float clearOfFronts(float u, float up) {
        float keep = 1f;
        for (int f = 0; f < fronts && keep > 0f; f++) {
            float across = Math.abs(wrapDelta(u - fU[f])) * 360f * class_3532.method_15362(up * 0.017453292f);
            // A front removes at most 75% of a particle's visibility, with a 1.5° margin round its
            // art.
            keep *= 1f - 0.75f * fShow[f] * box(across, up - fUp[f], fHalfW[f] + 1.5f, fHalfT[f] + 1.5f);
        }
        return keep;
    }

    private float aimClear(float u, float up, float halfWide, float halfTall) {
        float across = Math.abs(wrapDelta(u - aimU)) * 360f
                * class_3532.method_15362((up + viewUp) * 0.5f * 0.017453292f);
        float gapX = Math.max(0f, across - halfWide);
        float gapY = Math.max(0f, Math.abs(up - viewUp) - halfTall);
        // Distance is measured from the box's edge, not its centre. The box is fully hidden within
        // 6° of the crosshair and untouched beyond 15°.
        return smooth(AIM_NEAR, AIM_FAR, (float) Math.sqrt(gapX * gapX + gapY * gapY));
    }

    /**
     * halfTall comes before halfWide here, the reverse of textRoom() and aimClear().
     */
    private float keepOut(float u, float up, float halfTall, float halfWide) {
        float keep = 1f - textRoom(u, up, halfWide, halfTall);
        for (int f = 0; f < fronts; f++) {
            float across = Math.abs(wrapDelta(u - fU[f])) * 360f * class_3532.method_15362(up * 0.017453292f);
            keep *= 1f - fShow[f] * box(across, up - fUp[f], fHalfW[f] + halfWide + 3f, fHalfT[f] + halfTall + 3f);
        }
        return keep * aimClear(u, up, halfWide, halfTall);
    }

    private float textRoom(float u, float up, float halfWide, float halfTall) {
        if (!lyricsShown) return 0f;
        float squeeze = 360f * class_3532.method_15362(up * 0.017453292f);
        float room = 0f;
        if (lineHalfWide > 0.05f) {
            float across = Math.abs(wrapDelta(u - lyricU)) * squeeze;
            float there = smooth(0f, 3f, lineHalfWide);
            room = there * near(across, lineHalfWide + halfWide) * nearUp(up - lyricUp, lineHalfTall + halfTall);
            // Above the line a 14° half-width column is kept clear however high the box sits.
            if (up > lyricUp) {
                room = Math.max(room, there * near(across, COLUMN_HALF + halfWide));
            }
        }
        if (titleHalfWide > 0.05f) {
            float across = Math.abs(wrapDelta(u - titleU)) * squeeze;
            float there = smooth(0f, 3f, titleHalfWide);
            // Anything above the title counts as fully overlapping it vertically.
            float above = up > titleUp ? 1f : nearUp(up - titleUp, titleHalfTall + halfTall);
            room = Math.max(room, there * near(across, titleHalfWide + halfWide) * above);
        }
        return room;
    }

    private static float near(float d, float reach) {
        // Full keep-out within reach + 3°, fading to nothing by reach + 8°.
        return 1f - smooth(reach + TEXT_GAP, reach + TEXT_GAP + TEXT_FADE, Math.abs(d));
    }

    private static float nearUp(float dy, float reach) {
        if (dy >= 0f) return near(dy, reach);
        // Below the words the gap is tighter: full keep-out within reach + 1°, gone by reach +
        // 2.5°.
        return 1f - smooth(reach + TEXT_GAP_BELOW, reach + TEXT_GAP_BELOW + TEXT_FADE_BELOW, -dy);
    }

    private static float box(float x, float y, float halfX, float halfY) {
        // Full overlap inside 85% of the half width and 80% of the half height, none beyond the
        // half sizes. Both axes must overlap for the product to count.
        return (1f - smooth(halfX * 0.85f, halfX, Math.abs(x))) * (1f - smooth(halfY * 0.8f, halfY, Math.abs(y)));
    }

    /** How strongly the playing songs feature a tattoo kind beside the words. */
    private float featured(int kind) {
        float sum = 0f;
        for (PeepSong song : PeepSong.ALL) {
            float w = shown[song.ordinal()];
            if (w > 0f && frontSlot(song, kind)) sum += w;
        }
        return Math.min(1f, sum);
    }

    private static boolean frontSlot(PeepSong song, int kind) {
        // Only Crybaby features a front, and only the crybaby kind; frontLean and featured() both
        // go through this.
        return song == PeepSong.CRYBABY && kind == CRYBABY;
    }

    /** The share of a padded side taken by the art itself. */
    private static float artShare(int pixels) {
        // For a 372 px side, 1 − 52 / 372 ≈ 0.86 of it is art.
        return 1f - 2f * TATTOO_PAD / pixels;
    }

    private void layoutFronts(float time) {
        boolean title = lyricsShown && titleHalfWide > 0.5f;
        // Without words, the fronts frame a default band from 24.5° to 31.5°.
        float textTop = lyricsShown ? Math.max(lyricUp + lineHalfTall, title ? titleUp + titleHalfTall : 0f) : 31.5f;
        float textBottom = lyricsShown ? lyricUp - lineHalfTall : 24.5f;
        int count = 0;
        for (int i = 0; i < tattoos.length && count < MAX_FRONTS; i++) {
            int kind = kinds[i];
            // A front only shows once featured passes 0.5. The ring copy has fully faded by then,
            // so a kind is never at full strength in both places.
            float show = smooth(0.5f, 1f, featured(kind));
            if (show <= 0.003f) continue;
            float away = 1f - show;
            SkyImage tex = tattoos[i];
            float aspect = (float) tex.width() / tex.height();
            // Height × width is the same for any aspect: 21° × 21° for a square, or 10.5° × 42° at
            // aspect 4. A fading front shrinks by up to 10%.
            float tall = FRONT_DEGREES * FRONT_SCALE / (float) Math.sqrt(aspect) * (1f - 0.1f * away);
            float halfTall = tall * 0.5f * artShare(tex.height());
            // Above the words, or below them when above would climb too high.
            float up = textTop + FRONT_GAP + halfTall;
            float anchorU = title ? titleU : lyricU;
            // If its top would pass 74°, the front goes below the line instead and anchors to the
            // line's u rather than the title's.
            if (up + halfTall > FRONT_CEILING) {
                up = textBottom - FRONT_GAP - halfTall;
                anchorU = lyricU;
            }
            up += frontLean[kind] * away + 1.2f * class_3532.method_15374(time * 0.6f + i);
            fIndex[count] = i;
            fU[count] = wrap(anchorU);
            fUp[count] = up;
            fTall[count] = tall;
            fHalfT[count] = halfTall;
            fHalfW[count] = tall * aspect * 0.5f * artShare(tex.width());
            fShow[count] = show;
            count++;
        }
        fronts = count;
    }

    int kindAt(int k) {
        return kinds[tTex[k]];
    }

    private void layoutTattoos(float alpha, float time) {
        int n = tattoos.length;
        float alone = w(PeepSong.CRY_ALONE);
        float ghost = w(PeepSong.GHOST_BOY);
        float shimmer = w(PeepSong.GHOST_GIRL);
        float spot = w(PeepSong.SPOTLIGHT);
        float light = class_3532.method_16439(0.5f, 1f, look.light);
        float beat = 1f + 0.1f * pulse;
        float drift = smootherstep(fallFade);
        int count = 0;
        // The ring of tattoos turning around the sky.
        for (int i = 0; i < n; i++) {
            SkyImage tex = tattoos[i];
            // ELEVATION and SIZE are indexed by kind, not texture index; the modulo only keeps the
            // lookup in range.
            int slot = kinds[i] % ELEVATION.length;
            // The ring copy fades out as featured goes from 0 to 0.5, and Cry Alone clears the
            // ring entirely.
            float ring = alpha * (1f - smooth(0f, 0.5f, featured(kinds[i]))) * (1f - alone) * light;
            if (ring <= 0.003f) continue;
            float breath = 0.85f + 0.15f * class_3532.method_15374(time * 2.8f + i);
            float aspect = (float) tex.width() / tex.height();
            // Textures are spaced evenly round the ring; at 0.02 turns per second a full turn
            // takes 50 s.
            float u = class_3532.method_22450((float) i / n + time * SPIN_PER_SECOND);
            float up = ELEVATION[slot] + 2.2f * class_3532.method_15374(time * 0.8f + i * 1.7f);
            float fade = 1f;
            if (drift > 0f) {
                float at = class_3532.method_22450((up - FALL_LOW) / (FALL_HIGH - FALL_LOW) - fall);
                up = class_3532.method_16439(drift, up, FALL_LOW + at * (FALL_HIGH - FALL_LOW));
                fade = class_3532.method_16439(drift, 1f,
                        smooth(0f, 0.12f, at) * (1f - smooth(0.88f, 0.98f, at)));
            }
            // Ghost Boy pulls each tattoo to a haunt off to the side of the stage.
            if (ghost > 0f) {
                // Each tattoo's turn advances by one every 2π / 0.42 ≈ 15 s. A new run takes a
                // fresh anchor and fresh hash jitter. The +0.25 sets where that jump falls against
                // the wave in place(), which shares the speed and phase.
                float turn = (time * HAUNT_SPEED + i * HAUNT_PHASE) / 6.2831855f + 0.25f;
                int run = class_3532.method_15375(turn);
                // Haunt placement is chosen by texture index, as in haunt(), which looks up
                // HAUNT_HIGH the same way.
                int place = i % HAUNT_AZIMUTH.length;
                // High haunts sit at 41–47°, low ones at 12.5–18.5°.
                float hauntUp = (HAUNT_HIGH[place] ? 41f : 12.5f) + 6f * hash01(i, run, 1);
                // Slots GHOST_SLOTS to ANCHORS − 1 (501 to 511) hold one haunt per texture, which
                // fits while there are at most KINDS.length textures.
                float hauntU = anchor(GHOST_SLOTS + i, run) + (HAUNT_AZIMUTH[place]
                        + 8f * (hash01(i, run, 2) - 0.5f))
                        / (360f * class_3532.method_15362(hauntUp * 0.017453292f));
                u = wrap(u + wrapDelta(hauntU - u) * ghost);
                up = class_3532.method_16439(ghost, up, hauntUp);
            }
            float tall = SIZE[slot] * (0.94f + 0.06f * class_3532.method_15374(time * 2f + i))
                    * (1f + 0.15f * ghost);
            float keep = keepOut(u, up, tall * 0.5f * artShare(tex.height()),
                    tall * aspect * 0.5f * artShare(tex.width()));
            // A keep below 0.15 hides the tattoo entirely, so it never sits half over the words or
            // a front.
            fade *= keep * smooth(0.15f, 0.45f, keep);
            // Dividing by 60 turns degrees into screen units, matching elevationToY().
            count = place(count, i, u, up, tall / 60f, aspect, 0f,
                    0.1f * class_3532.method_15374(time * 0.7f + i * 2.1f), ring * fade * breath, time, shimmer,
                    ghost, spot, beat);
        }
        // The featured tattoos beside the words.
        for (int f = 0; f < fronts; f++) {
            int i = fIndex[f];
            float front = alpha * fShow[f] * light * aimClear(fU[f], fUp[f], fHalfW[f], fHalfT[f]);
            if (front <= 0.003f) continue;
            SkyImage tex = tattoos[i];
            float breath = 0.85f + 0.15f * class_3532.method_15374(time * 2.8f + i);
            count = place(count, i, fU[f], fUp[f], fTall[f] / 60f, (float) tex.width() / tex.height(), 1f,
                    0.06f * class_3532.method_15374(time * 0.5f + i * 2.1f), front * breath, time, shimmer, ghost,
                    spot, beat);
        }
        shownTattoos = count;
    }

    /** How visible something of the given half size may be at (u, up) among the ring tattoos. */
    float clearOfTattoos(float u, float up, float half) {
        float keep = 1f;
        float squeeze = 360f * class_3532.method_15362(up * 0.017453292f);
        for (int k = 0; k < shownTattoos && keep > 0f; k++) {
            // Fronts and nearly invisible sprites never hide anything.
            if (tFront[k] > 0.5f || tGlow[k] <= 0.05f) continue;
            // The inverse of elevationToY(), back to degrees. tw and th are in screen units, so ×
            // 30 gives half sizes in degrees, and only the 80% treated as art counts.
            float tUp = (0.72f - ty[k]) * SkyPaint.ANGLE * 57.295776f;
            float across = Math.abs(wrapDelta(u - tu[k])) * squeeze;
            float halfW = tw[k] * 30f * TATTOO_ART;
            float halfT = th[k] * 30f * TATTOO_ART;
            float gapX = Math.max(0f, across - halfW - half);
            float gapY = Math.max(0f, Math.abs(up - tUp) - halfT - half);
            // A tattoo more than 1.5° from the art on either axis cannot dim anything.
            if (gapX > 1.5f || gapY > 1.5f) continue;
            keep *= 1f - Math.min(1f, tGlow[k])
                    * (1f - smooth(0f, 1.5f, (float) Math.sqrt(gapX * gapX + gapY * gapY)));
        }
        return keep;
    }

    private void drawTattoos(SkyPaint paint, float time) {
        int count = shownTattoos;
        float ghost = w(PeepSong.GHOST_BOY);
        float shimmer = w(PeepSong.GHOST_GIRL);
        float spot = w(PeepSong.SPOTLIGHT);
        float gold = w(PeepSong.FOUR_GOLD_CHAINS);
        float witch = w(PeepSong.WITCHBLADES);
        float beatGlow = 1f + 1.3f * pulse;

        // The neon backlight.
        int glowColor = mix(mix(mix(PINK, 16757575, gold * 0.4f), GHOST, ghost * 0.7f), 16763118, shimmer * 0.3f);
        for (int k = 0; k < count; k++) {
            paint.glow(tu[k], ty[k], Math.max(th[k], tw[k]) * 0.6f, glowColor,
                    0.22f * tGlow[k] * beatGlow * (1f + LIT_GLOW * tLit[k]) * (1f + 0.4f * tFront[k])
                    * (1f + 0.5f * ghost * tGhost[k]));
        }

        // The sticker itself.
        int faint = mix(mix(PINK, 16740552, shimmer), 13150463, ghost);
        float brief = Math.min(1f, shimmer + ghost);
        float neon = 1f - 0.7f * ghost;
        float pale = smooth(0.7f, 1f, look.light);
        for (int k = 0; k < count; k++) {
            int kind = kindAt(k);
            boolean star = kind == STAR;
            float filled = filled(k, gold, ghost);
            // Stars draw at 30% alpha. Other kinds lose body alpha in step with how filled they
            // are.
            float a = tAlpha[k] * (star ? 0.3f : neon * (1f - bodyBack(kind) * filled))
                    * (1f - brief * (1f - smooth(0.18f, 0.45f, tAlpha[k])));
            float white = smooth(0.2f, 0.8f, tAlpha[k]) * pale * class_3532.method_16439(tFront[k], 0.7f, 1f)
                    * (1f - 0.5f * gold) * (1f - filled) * (1f - 0.7f * tLit[k])
                    * (1f - 0.5f * shimmer * (1f - tFront[k])) * (1f - 0.5f * tFront[k]);
            int color = star ? mix(PINK, 16740296, white) : mix(mix(faint, PINK, filled), 0xFFFFFF, white);
            if (ghost > 0f) {
                color = mix(color, mix(10121471, 14203135, tGhost[k]), ghost);
                a *= 1f - ghost * (1f - haunt(k));
            }
            if (gold > 0f) {
                a *= 1f - 0.35f * gold;
                color = mix(color, DEEP, 0.4f * gold);
            }
            paint.sprite(tattoos[tTex[k]], tu[k], ty[k], tw[k], th[k], tSpin[k], tint(a, color), true);
        }

        // Ghost Boy's veil.
        if (ghost > 0.003f) {
            for (int k = 0; k < count; k++) {
                float a = 0.72f * tAlpha[k] * ghost * smooth(0.1f, 0.35f, tAlpha[k])
                        * (1f - 0.08f * smooth(0.8f, 1f, tGhost[k])) * haunt(k);
                if (a <= 0.003f) continue;
                int color = mix(11697407, 13145855, tGhost[k]);
                paint.sprite(veils[tTex[k]], tu[k], ty[k], tw[k], th[k], tSpin[k], tint(a, color), true);
            }
        }

        // 4 Gold Chains' gilding: a dark pass under a bright one.
        if (gold > 0.003f) {
            for (int k = 0; k < count; k++) {
                float g = gold * smooth(0.12f, 0.6f, tGlow[k]);
                if (g <= 0.003f) continue;
                paint.sprite(golds[tTex[k]], tu[k], ty[k], tw[k], th[k], tSpin[k], tint(0.95f * g, 4859392), false);
                paint.sprite(golds[tTex[k]], tu[k], ty[k], tw[k], th[k], tSpin[k], tint(0.9f * g, GOLD), true);
            }
        }

        // The filled symbols of the featured fronts.
        for (int k = 0; k < count; k++) {
            float filled = filled(k, gold, ghost);
            if (filled <= 0.003f) continue;
            int kind = kindAt(k);
            boolean sign = kind == CRYBABY;
            float a = (kind == RIP ? 0.92f : sign ? 0.9f : 0.8f) * Math.min(1f, filled * 1.35f) * tGlow[k];
            paint.sprite(golds[tTex[k]], tu[k], ty[k], tw[k], th[k], tSpin[k], tint(a, sign ? 16743627 : 16749268),
                    true);
        }

        // Rims: spotlit, haunted, or the star's own outline.
        int rimFaint = mix(PINK, 12099839, ghost);
        for (int k = 0; k < count; k++) {
            float s = spot * tLit[k] * 0.35f;
            float h = ghost * tGhost[k] * 0.26f;
            float o = kindAt(k) == STAR ? 0.6f * (1f - gold) * (1f - ghost) : 0f;
            float sum = s + h + o;
            if (sum <= 0.003f) continue;
            int color = mix(rimFaint, average(16743115, s, 15916287, h, PINK, o), smooth(0.2f, 0.8f, tGlow[k]));
            paint.sprite(rims[tTex[k]], tu[k], ty[k], tw[k], th[k], tSpin[k],
                    tint(Math.min(1f, sum) * tGlow[k], color), true);
        }

        if (witch > 0f) PeepEffects.orbits(this, paint, time, witch);
        if (gold > 0f) PeepEffects.goldSparkles(this, paint, time, gold);
    }

    private static float bodyBack(int kind) {
        return kind == RIP ? 0.45f : kind == CRYBABY ? 0.35f : 0.25f;
    }

    private float haunt(int k) {
        boolean high = HAUNT_HIGH[tTex[k] % HAUNT_HIGH.length];
        // Low haunts are 80% as strong, and horizon haze dims a haunt by up to 40%.
        return (high ? 1f : 0.8f) * (1f - 0.4f * hazeAt(ty[k]));
    }

    private float filled(int k, float gold, float ghost) {
        int kind = kindAt(k);
        float sign = kind == CRYBABY ? tFront[k]
                : kind == RIP ? class_3532.method_16439(tFront[k], 0.6f, 1f) : 0f;
        // Only crybaby and rip fill, and gold or ghost take the fill away.
        return sign * (1f - gold) * (1f - ghost);
    }

    /** Records one sprite for this frame; returns the next free index. */
    private int place(int k, int tex, float u, float up, float tall, float aspect, float front, float spin, float alpha,
            float time, float shimmer, float ghost, float spot, float beat) {
        // At most 22 sprites, the full ring plus every front. Past that the sprite is dropped and
        // the index returned unchanged.
        if (k >= MAX_SHOWN) return k;
        if (shimmer > 0f) {
            u += shimmer * 0.35f * (class_3532.method_15374(time * 2.3f + tex * 1.1f)
                    + 0.5f * class_3532.method_15374(time * 3.7f + tex * 2.9f))
                    / (360f * Math.max(0.2f, class_3532.method_15362(up * 0.017453292f)));
            up += shimmer * 0.3f * (class_3532.method_15374(time * 2.9f + tex * 1.7f)
                    + 0.5f * class_3532.method_15374(time * 4.3f + tex));
            alpha *= 1f - shimmer * 0.15f * (0.5f + 0.5f * class_3532.method_15374(time * 3.1f + tex));
        }
        float haunt = 1f;
        if (ghost > 0f) {
            float wave = 0.5f + 0.5f * class_3532.method_15374(time * HAUNT_SPEED + tex * HAUNT_PHASE);
            haunt = smootherstep(smooth(0.38f, 0.68f, wave));
            up += ghost * 1.5f * wave;
        }
        float lit = spot > 0f ? spot * PeepEffects.spotlightOn(this, u, up) : 0f;
        float grow = beat * (1f + 0.06f * lit);
        tTex[k] = tex;
        tu[k] = wrap(u);
        ty[k] = elevationToY(up);
        th[k] = tall * grow;
        tw[k] = tall * aspect * grow;
        tSpin[k] = spin;
        tGhost[k] = haunt;
        tLit[k] = lit;
        tFront[k] = front;
        // Under Ghost Boy a sprite never goes above 70% alpha.
        tAlpha[k] = Math.min(alpha * class_3532.method_16439(ghost, 1f, haunt * 0.85f), 1f - 0.3f * ghost);
        tGlow[k] = alpha * class_3532.method_16439(ghost, 1f, haunt);
        return k + 1;
    }

    /** Blends the playing songs' palettes with the base into this frame's look. */
    private void blendLook() {
        // Seven colours × three channels in the order top, deep, dusk, night, haze, rim, glow;
        // add() and packed() share this indexing.
        float[] rgb = look.rgb;
        Arrays.fill(rgb, 0f);
        float rest = 1f;
        float strength = 0f;
        float light = 0f;
        float stars = 0f;
        for (PeepSong song : PeepSong.ALL) {
            float w = shown[song.ordinal()];
            if (w <= 0f) continue;
            // rest is whatever the songs leave to the base palette. When a switch interrupts
            // another fade the songs can fall short of 1. Weights 0.4, 0 and 0.3 show as 0.317 and
            // 0.162, so the base fills the other 0.52.
            rest -= w;
            Palette p = PALETTES[song.ordinal()];
            add(rgb, p, w);
            strength += w * p.glowStrength();
            light += w * p.light();
            stars += w * p.starLight();
        }
        rest = Math.max(0f, rest);
        add(rgb, BASE, rest);
        look.glowStrength = strength + rest * BASE.glowStrength();
        look.light = light + rest * BASE.light();
        look.starLight = stars + rest * BASE.starLight();
        look.topColor = packed(rgb, 0);
        look.deepColor = packed(rgb, 1);
        look.duskColor = packed(rgb, 2);
        look.nightColor = packed(rgb, 3);
        look.hazeColor = packed(rgb, 4);
        // Reads the blended glow colour straight from rgb, since glowColor is only set below.
        look.hazeLight = class_3532.method_15363((0.6f * luma(look.hazeColor) + look.glowStrength * luma(packed(rgb, 6)))
                / 255f, 0f, 1f);
        look.rimColor = packed(rgb, 5);
        look.glowColor = packed(rgb, 6);
    }

    private static void add(float[] rgb, Palette p, float w) {
        if (w <= 0f) return;
        add(rgb, 0, p.top(), w);
        add(rgb, 1, p.deep(), w);
        add(rgb, 2, p.dusk(), w);
        add(rgb, 3, p.night(), w);
        add(rgb, 4, p.haze(), w);
        add(rgb, 5, p.rim(), w);
        add(rgb, 6, p.glow(), w);
    }

    private static void add(float[] rgb, int c, int color, float w) {
        rgb[c * 3] += w * (color >> 16 & 0xff);
        rgb[c * 3 + 1] += w * (color >> 8 & 0xff);
        rgb[c * 3 + 2] += w * (color & 0xff);
    }

    private static int packed(float[] rgb, int c) {
        return class_3532.method_15340(Math.round(rgb[c * 3]), 0, 255) << 16
                | class_3532.method_15340(Math.round(rgb[c * 3 + 1]), 0, 255) << 8
                | class_3532.method_15340(Math.round(rgb[c * 3 + 2]), 0, 255);
    }

    /** How much horizon haze lies over screen height y. */
    float hazeAt(float y) {
        // Full haze at and below the horizon (y 0.72), falling linearly to none at y 0.32, scaled
        // by hazeLight.
        return class_3532.method_15363(1f - Math.max(0f, 0.72f - y) / 0.4f, 0f, 1f) * look.hazeLight;
    }

    private static float luma(int rgb) {
        return 0.2126f * (rgb >> 16 & 0xff) + 0.7152f * (rgb >> 8 & 0xff) + 0.0722f * (rgb & 0xff);
    }

    /** The dome's colour at a depth below its edge, hazed toward the horizon. */
    private int shade(float depth, float y, float horizon) {
        float d = Math.max(0f, depth);
        // Depth bands below the edge: 0–0.05 top to deep, 0.05–0.3 deep to dusk, 0.3–0.8 dusk to
        // night, night beyond.
        int col = d < 0.05f ? mix(look.topColor, look.deepColor, d / 0.05f)
                : d < 0.3f ? mix(look.deepColor, look.duskColor, (d - 0.05f) / 0.25f)
                : mix(look.duskColor, look.nightColor, Math.min(1f, (d - 0.3f) / 0.5f));
        float haze = class_3532.method_15363(1f - Math.max(0f, horizon - y) / 0.4f, 0f, 1f);
        col = mix(col, look.hazeColor, haze * 0.6f);
        return tint(d < 0.02f ? 0.92f : 0.97f, col);
    }

    /** A double heartbeat: a strike and a softer echo. */
    static float heartbeat(float seconds) {
        // A strike peaking at 0.14 s and decaying over 0.17 s, then an echo 0.3 s later at 60%
        // decaying over 0.42 s. The brighter of the two shows.
        return Math.max(beat(seconds, 0.17f), 0.6f * beat(seconds - 0.3f, 0.42f));
    }

    private static float beat(float t, float decay) {
        if (t < 0f) return 0f;
        // Both branches give 1 at BEAT_RISE, so the curve is continuous at the peak.
        if (t < BEAT_RISE) return smooth(0f, BEAT_RISE, t);
        return (float) Math.exp(-(t - BEAT_RISE) / decay);
    }

    private static int average(int a, float wa, int b, float wb, int c, float wc) {
        float sum = Math.max(wa + wb + wc, 0.0001f);
        int r = Math.round(((a >> 16 & 0xff) * wa + (b >> 16 & 0xff) * wb + (c >> 16 & 0xff) * wc) / sum);
        int g = Math.round(((a >> 8 & 0xff) * wa + (b >> 8 & 0xff) * wb + (c >> 8 & 0xff) * wc) / sum);
        int bl = Math.round(((a & 0xff) * wa + (b & 0xff) * wb + (c & 0xff) * wc) / sum);
        return class_3532.method_15340(r, 0, 255) << 16 | class_3532.method_15340(g, 0, 255) << 8
                | class_3532.method_15340(bl, 0, 255);
    }

    /** Screen height for an elevation in degrees; the horizon sits at 0.72. */
    static float elevationToY(float degrees) {
        return 0.72f - degrees * 0.017453292f / SkyPaint.ANGLE;
    }

    /** A hash of the seed, in [0, 1). */
    static float hash01(int seed) {
        int h = seed * 0x9E3779B1;
        h ^= h >>> 15;
        h *= 0x85EBCA77;
        h ^= h >>> 13;
        h *= 0xC2B2AE3D;
        h ^= h >>> 16;
        // The top 24 bits scaled by 2^-24, so the result stays below 1.
        return (h >>> 8) * 5.9604645e-08f;
    }

    static float hash01(int a, int b, int c) {
        return hash01(a * 73856093 ^ b * 19349663 ^ c * 83492791);
    }

    static int tint(float alpha, int rgb) {
        return class_9848.method_71346(class_3532.method_15363(alpha, 0f, 1f), rgb);
    }

    static int mix(int from, int to, float t) {
        // The result is plain RGB with alpha masked off; callers add alpha with tint().
        return class_9848.method_61319(class_3532.method_15363(t, 0f, 1f), from, to) & 0xffffff;
    }

    static float smootherstep(float t) {
        return t * t * t * (t * (t * 6f - 15f) + 10f);
    }

    static float smooth(float from, float to, float x) {
        // from and to must differ. x below from gives 0 and above to gives 1.
        float t = class_3532.method_15363((x - from) / (to - from), 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    static float wrap(float u) {
        // The result is in [0, 1) for negatives too: wrap(-0.25) = 0.75.
        return u - (float) Math.floor(u);
    }

    static float wrapDelta(float delta) {
        // Shortest signed difference in [-0.5, 0.5): 0.9 becomes −0.1, and ±0.5 both become −0.5.
        return delta - Math.round(delta);
    }

    /** Rasterizes every tattoo and effect image, off the render thread. */
    private static Built build(int generation) {
        List<int[][]> pixels = new ArrayList<>();
        List<int[][]> edges = new ArrayList<>();
        List<int[][]> gilt = new ArrayList<>();
        List<int[][]> ghosts = new ArrayList<>();
        List<Integer> widths = new ArrayList<>();
        List<Integer> heights = new ArrayList<>();
        List<Integer> kinds = new ArrayList<>();
        // A kind whose image is missing or unreadable is skipped. After the first gap, texture
        // index and kind differ, so kinds records the kind for each texture index and every
        // per-kind lookup must go through it.
        for (int kind = 0; kind < KINDS.length; kind++) {
            BufferedImage art = load(KINDS[kind]);
            if (art == null) continue;
            // The longer side is fitted to 320 px but never upscaled more than 3×. 64×32 art
            // becomes 192×96, then 244×148 with padding; 640×320 becomes 372×212.
            float scale = Math.min(3f, (float) TATTOO_MAX / Math.max(art.getWidth(), art.getHeight()));
            int w = Math.round(art.getWidth() * scale) + 2 * TATTOO_PAD;
            int h = Math.round(art.getHeight() * scale) + 2 * TATTOO_PAD;
            BufferedImage canvas = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = canvas.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.drawImage(art, TATTOO_PAD, TATTOO_PAD, w - 2 * TATTOO_PAD, h - 2 * TATTOO_PAD, null);
            g.dispose();
            int[] mask = canvas.getRGB(0, 0, w, h, null, 0, w);
            pixels.add(SkyMips.chain(neon(mask, w, h), w, h));
            edges.add(SkyMips.chain(PeepArt.rim(mask, w, h), w, h));
            gilt.add(SkyMips.chain(PeepArt.gold(mask, w, h), w, h));
            ghosts.add(SkyMips.chain(PeepArt.veil(mask, w, h), w, h));
            widths.add(w);
            heights.add(h);
            kinds.add(kind);
        }
        PeepArt.Art[] art = PeepArt.drawAll();
        int[][][] artLevels = new int[art.length][][];
        for (int i = 0; i < art.length; i++) {
            artLevels[i] = SkyMips.chain(art[i].argb(), art[i].width(), art[i].height());
        }
        return new Built(generation, pixels.toArray(new int[0][][]), edges.toArray(new int[0][][]),
                gilt.toArray(new int[0][][]), ghosts.toArray(new int[0][][]),
                widths.stream().mapToInt(Integer::intValue).toArray(),
                heights.stream().mapToInt(Integer::intValue).toArray(),
                kinds.stream().mapToInt(Integer::intValue).toArray(), art, artLevels);
    }

    private static BufferedImage load(String kind) {
        try (InputStream in = PeepSky.class.getResourceAsStream(TATTOOS + kind + ".png")) {
            if (in == null) {
                LOGGER.warn("[Anubis] Sky easter egg tattoo {} is missing", kind);
                return null;
            }
            // ImageIO.read returns null when no reader takes the stream, and build() then skips
            // the kind as if the file were missing.
            return ImageIO.read(in);
        } catch (IOException e) {
            LOGGER.warn("[Anubis] Sky easter egg tattoo {} couldn't be read", kind, e);
            return null;
        }
    }

    /** The neon look of a tattoo mask: a hot core line over a soft pink halo. */
    private static int[] neon(int[] mask, int w, int h) {
        float[] alpha = new float[w * h];
        for (int i = 0; i < alpha.length; i++) {
            // Only the art's alpha is kept; its colours are replaced by the neon palette.
            alpha[i] = (mask[i] >>> 24) / 255f;
        }
        float[] halo = blur(alpha, w, h, BLUR);
        float[] solid = new float[w * h];
        for (int i = 0; i < solid.length; i++) {
            // Pixels at 90% alpha or more count as solid. deep, the wide blur, measures how thick
            // a region is; thin softens its edge.
            solid[i] = smooth(0.6f, 0.9f, alpha[i]);
        }
        float[] deep = blur(solid, w, h, 7);
        float[] thin = blur(solid, w, h, 1);
        int[] out = new int[w * h];
        for (int i = 0; i < out.length; i++) {
            // core never drops below the art's own alpha. Thin strokes are lifted by 1.6×, but the
            // lift fades out where deep passes 0.2, inside thick shapes.
            float core = Math.max(alpha[i], Math.min(1f, thin[i] * 1.6f) * (1f - smooth(0.2f, 0.4f, deep[i])));
            float glow = Math.min(1f, halo[i] * 2.6f);
            // White-hot where the core is strong, pulled back by up to 75% in thick interiors so
            // filled areas stay pink.
            float hot = smooth(0.7f, 1f, core) * (1f - 0.75f * smooth(0.45f, 0.8f, deep[i]));
            // Alpha is the core or 85% of the halo, whichever is more.
            out[i] = tint(Math.max(core, glow * 0.85f), mix(PINK, HOT, hot));
        }
        return out;
    }

    /** Two passes of a separable box blur, edges clamped. */
    static float[] blur(float[] src, int w, int h, int radius) {
        // src is copied, so the caller's array is untouched. Each pass goes a to b across rows,
        // then b back to a down columns.
        float[] a = src.clone();
        float[] b = new float[src.length];
        // Two box passes give a smoother, tent-shaped falloff than one.
        for (int pass = 0; pass < 2; pass++) {
            for (int y = 0; y < h; y++) {
                float sum = 0f;
                for (int x = -radius; x <= radius; x++) {
                    // Edge pixels repeat past the border, so a radius larger than the image still
                    // works.
                    sum += a[y * w + class_3532.method_15340(x, 0, w - 1)];
                }
                for (int x = 0; x < w; x++) {
                    b[y * w + x] = sum / (radius * 2 + 1);
                    // Sliding window: the pixel entering on the right is added and the one leaving
                    // on the left dropped, so each row costs time linear in its width.
                    sum += a[y * w + Math.min(w - 1, x + radius + 1)] - a[y * w + Math.max(0, x - radius)];
                }
            }
            for (int x = 0; x < w; x++) {
                float sum = 0f;
                for (int y = -radius; y <= radius; y++) {
                    sum += b[class_3532.method_15340(y, 0, h - 1) * w + x];
                }
                for (int y = 0; y < h; y++) {
                    a[y * w + x] = sum / (radius * 2 + 1);
                    sum += b[Math.min(h - 1, y + radius + 1) * w + x] - b[Math.max(0, y - radius) * w + x];
                }
            }
        }
        return a;
    }
}
