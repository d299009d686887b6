/*
 * Turns HUD state into drawing: it clamps a health fraction and blends it into a colour, eases
 * scalars frame by frame, and appends rules, arcs and glyphs straight onto an ImDrawList. Every
 * drawing method takes the draw list and a packed colour with alpha in the top byte, and keeps no
 * state between calls. The easing helpers are pure functions, so the caller keeps its own previous
 * value and passes it back with the frame time.
 */
package net.valnenia.client.gui;

import imgui.ImDrawList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * HUD glyph geometry and the small colour/easing helpers the HUD uses. Each
 * glyph is drawn from ImGui's own DrawList primitives in a single colour.
 * Client-only ImGui surface.
 */
@Environment(EnvType.CLIENT)
final class HudGlyphs {

    /**
     * One full turn in radians; arc divides the sweep by it to get the fraction of a circle being
     * drawn.
     */
    private static final float TAU = (float) (Math.PI * 2.0);

    private HudGlyphs() {}

    /** Applies {@code alpha} to {@code rgb} via {@link EgyptDraw#col}. */
    static int ink(int rgb, float alpha) {
        return EgyptDraw.col(rgb, alpha);
    }

    // ─── colour rules ────────────────────────────────────────────────────────

    /**
     * Vitality health-bar colour from a 0..1 health fraction: blends amber
     * {@code #f2b23a} toward green {@code #3fb984} above 0.55, and red
     * {@code #d9472f} toward amber below it.
     */
    static int vitality(float health01) {
        // Clamping means out-of-range input still gives an end colour, so 1.3 gives pure green and
        // -0.2 pure red.
        float h = Math.max(0f, Math.min(1f, health01));
        if (h >= 0.55f) {
            // (h - 0.55) / 0.45 maps 0.55..1 onto 0..1, so h = 0.775 gives a factor of 0.5.
            return EgyptDraw.mix(0xFFF2B23A, 0xFF3FB984, (h - 0.55f) / 0.45f);
        }
        // h / 0.55 maps 0..0.55 onto 0..1, so both branches give plain amber at 0.55 and the
        // colour does not jump there.
        return EgyptDraw.mix(0xFFD9472F, 0xFFF2B23A, h / 0.55f);
    }

    // ─── easing ──────────────────────────────────────────────────────────────

    /**
     * An exponential approach from {@code current} to {@code target} with the
     * given {@code rate} (1/s) over {@code dt} seconds —
     * {@code current + (target - current) * (1 - exp(-rate * dt))}; snaps to
     * {@code target} inside a 0.0005 dead zone so the value settles exactly.
     */
    static float approach(float current, float target, float rate, float dt) {
        // Scaling by rate * dt keeps the step independent of frame rate: rate 10 with dt 0.1
        // closes 1 - e^-1, about 63% of the gap, and two frames at dt 0.05 close the same total.
        float next = current + (target - current) * (1f - (float) Math.exp(-rate * dt));
        // Without the snap an exponential approach never equals the target exactly, so a caller
        // that tests for equality would never see the value settle.
        return Math.abs(next - target) < 0.0005f ? target : next;
    }

    /** Quint ease-out: {@code 1 - (1-t)^5} for {@code t} clamped to 0..1. */
    static float easeOutQuint(float t) {
        float inv = 1f - Math.max(0f, Math.min(1f, t));
        // With t = 0.5, inv is 0.5 and inv^5 is 0.03125, so the result is 0.96875; most of the
        // motion happens early.
        return 1f - inv * inv * inv * inv * inv;
    }

    // ─── gradient rule ───────────────────────────────────────────────────────

    /**
     * Draws a horizontal rule that fades from fully transparent at both ends
     * to the full colour at the middle. Alpha is the only channel that varies.
     * Rules narrower than 2 px are skipped.
     */
    static void register(ImDrawList dl, float x0, float x1, float y, float thickness, int goldRgba) {
        // This also skips reversed spans where x1 < x0.
        if (x1 - x0 < 2f) return;
        float mid = (x0 + x1) * 0.5f;
        // Keeps the RGB bits and clears the alpha byte, so the fade changes only alpha.
        int clear = goldRgba & 0x00FFFFFF;
        // ImGui takes the corner colours as upper-left, upper-right, lower-right, lower-left, so
        // this left half is clear at x0 and full at mid; the next call mirrors it.
        dl.addRectFilledMultiColor(x0, y, mid, y + thickness, clear, goldRgba, goldRgba, clear);
        dl.addRectFilledMultiColor(mid, y, x1, y + thickness, goldRgba, clear, clear, goldRgba);
    }

    // ─── stroked arcs ────────────────────────────────────────────────────────

    /**
     * Strokes a polyline arc of radius {@code r} about {@code (cx, cy)} from
     * {@code from} through {@code sweep} radians. Segment count scales with the
     * sweep so small arcs stay round and full rings stay cheap. Near-zero
     * sweeps and fully transparent colours draw nothing.
     */
    static void arc(ImDrawList dl, float cx, float cy, float r, float from, float sweep, float thickness, int rgba) {
        // The unsigned shift reads the alpha byte correctly even when the packed int is negative.
        if (Math.abs(sweep) < 0.002f || (rgba >>> 24 & 0xFF) == 0) return;
        // A full ring gets 40 segments, a quarter turn gets round(10) = 10, and very short arcs
        // are floored at 6.
        int segments = Math.max(6, Math.round(Math.abs(sweep) / TAU * 40f));
        // Clearing first stops points left over from an earlier path from being stroked with this
        // arc.
        dl.pathClear();
        dl.pathArcTo(cx, cy, r, from, from + sweep, segments);
        // Flags of 0 leave the path open, so a partial sweep is not closed back to its start.
        dl.pathStroke(rgba, 0, thickness);
    }

    // ─── glyphs ──────────────────────────────────────────────────────────────

    /** ☥ — loop, crossbar, stem. */
    static void ankh(ImDrawList dl, float cx, float cy, float h, float thickness, int rgba) {
        float top = cy - h * 0.5f, bottom = cy + h * 0.5f;
        float bar = top + h * 0.42f;    // crossbar sits high on the stem
        float loopW = h * 0.24f;        // loop half-width
        // The loop is two mirrored cubics from the crossbar centre up to the top point. The
        // control points sit 1.25 half-widths out and above the bar so the loop bulges.
        dl.addBezierCubic(cx, bar, cx - loopW * 1.25f, bar - h * 0.12f,
            cx - loopW, top, cx, top, rgba, thickness, 10);
        dl.addBezierCubic(cx, bar, cx + loopW * 1.25f, bar - h * 0.12f,
            cx + loopW, top, cx, top, rgba, thickness, 10);
        // The crossbar spans 0.6 h, centred on the stem.
        dl.addLine(cx - h * 0.3f, bar, cx + h * 0.3f, bar, rgba, thickness);
        // The stem is a filled trapezoid, one thickness wide at the bar and flaring to 2.2
        // thicknesses at the bottom.
        dl.addQuadFilled(cx - thickness * 0.5f, bar,
            cx + thickness * 0.5f, bar,
            cx + thickness * 1.1f, bottom, cx - thickness * 1.1f, bottom, rgba);
    }

    /** ✦ — a four-pointed star. */
    static void sparkle(ImDrawList dl, float cx, float cy, float r, int rgba) {
        // Half-width of each diamond's waist; the two thin diamonds crossed at right angles form
        // the star.
        float w = r * 0.3f;
        dl.addQuadFilled(cx, cy - r, cx + w, cy, cx, cy + r, cx - w, cy, rgba);
        dl.addQuadFilled(cx - r, cy, cx, cy - w, cx + r, cy, cx, cy + w, rgba);
    }

    /** ⌛ — caps, a filled upper bulb and an outlined lower bulb. */
    static void hourglass(ImDrawList dl, float cx, float cy, float h, float thickness, int rgba) {
        float half = h * 0.5f, w = h * 0.36f;
        dl.addLine(cx - w, cy - half, cx + w, cy - half, rgba, thickness);
        dl.addLine(cx - w, cy + half, cx + w, cy + half, rgba, thickness);
        // The bulbs use 0.8 of the cap half-width, so the caps overhang them, and they meet at the
        // centre point.
        dl.addTriangleFilled(cx - w * 0.8f, cy - half, cx + w * 0.8f, cy - half, cx, cy, rgba);
        // The lower bulb has the same shape as the upper one but is stroked, not filled.
        dl.addTriangle(cx - w * 0.8f, cy + half, cx + w * 0.8f, cy + half, cx, cy, rgba, thickness);
    }

    /** 𓂀 — the eye of Horus: lid curves, iris, brow, tail, tear, curl. */
    static void horusEye(ImDrawList dl, float cx, float cy, float r, float thickness, int rgba) {
        // The right corner is at 0.9 r, not r, so the eye is asymmetric and the tail line starts
        // from rr.
        float l = cx - r, rr = cx + r * 0.9f;
        // eye outline: upper + lower lids
        dl.addBezierQuadratic(l, cy, cx, cy - r * 0.78f, rr, cy, rgba, thickness, 14);
        // The lower lid's control point is 0.5 r off centre, against 0.78 r for the upper lid, so
        // the eye is flatter below.
        dl.addBezierQuadratic(l, cy, cx, cy + r * 0.5f, rr, cy, rgba, thickness, 14);
        // iris
        dl.addCircleFilled(cx - r * 0.05f, cy - r * 0.04f, r * 0.24f, rgba, 12);
        // eyebrow
        dl.addBezierQuadratic(l - r * 0.05f, cy - r * 0.55f, cx, cy - r * 0.98f,
            rr + r * 0.15f, cy - r * 0.62f, rgba, thickness, 14);
        // the line that swings out behind the eye
        dl.addLine(rr, cy, rr + r * 0.34f, cy - r * 0.04f, rgba, thickness);
        // tear descending
        dl.addLine(cx - r * 0.12f, cy + r * 0.24f, cx - r * 0.34f, cy + r * 0.95f, rgba, thickness);
        // the curled end below the eye
        dl.addBezierCubic(cx + r * 0.2f, cy + r * 0.24f, cx + r * 0.30f, cy + r * 0.80f,
            cx + r * 0.78f, cy + r * 0.90f, cx + r * 0.72f, cy + r * 0.60f, rgba, thickness, 12);
    }
}
