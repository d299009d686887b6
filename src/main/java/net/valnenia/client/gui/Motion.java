/*
 * Per-frame easing built on ClickGuiRenderer.smooth, with NaN marking a value that has never been
 * set. step is the shared rule. Rows keeps hover and on fractions in arrays indexed by row
 * position and resets them to NaN whenever a different list is bound. Store keeps fractions in a
 * map keyed by int id. Callers must bind before reading Rows, and the arrays keep their size until
 * a different list is bound.
 */
package net.valnenia.client.gui;

import it.unimi.dsi.fastutil.ints.Int2FloatOpenHashMap;

import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Eased-state motion primitives — values approach a target each frame. A new
 * identity (NaN) jumps straight to its target. Values "settle": when the eased
 * value is within {@link #SETTLE} of the target it snaps to the exact target.
 * Pure arithmetic + two keyed stores — no GL, no ImGui surface.
 */
@Environment(EnvType.CLIENT)
final class Motion {

    /** Settle distance. */
    static final float SETTLE = 0.001f;

    private Motion() {}

    /**
     * One eased step toward {@code target} using
     * {@link ClickGuiRenderer#smooth}, snapping to the exact target once within
     * {@link #SETTLE}. A {@code from} of NaN (new id) returns the target unchanged.
     */
    static float step(float from, float target, float dtSec, float speed) {
        // The NaN test is needed because NaN never equals the target, so the first test alone
        // would not catch a new value.
        if (from == target || Float.isNaN(from)) return target;
        float v = ClickGuiRenderer.smooth(from, target, dtSec, speed);
        // For example, an eased value of 0.9995 heading to 1 returns exactly 1.
        return Math.abs(v - target) < SETTLE ? target : v;
    }

    /**
     * Per-row scalar state with identity reset: the store rebinds when the row
     * list changes, so every row starts fresh and jumps to its target.
     */
    @Environment(EnvType.CLIENT)
    static final class Rows {
        private List<?> rows;
        private float[] hover = new float[0];
        private float[] on = new float[0];

        /** Rebinds when {@code rows} is a different list (reference). */
        void bind(List<?> rows) {
            // Only a new list reference rebinds; the same list with changed contents keeps the old
            // arrays and values.
            if (rows == this.rows) return;
            this.rows = rows;
            hover = new float[rows.size()];
            on = new float[rows.size()];
            // Filling with NaN makes each row's first hover or on call jump straight to its
            // target.
            Arrays.fill(hover, Float.NaN);
            Arrays.fill(on, Float.NaN);
        }

        /** Hover eased toward {@code inside}. */
        float hover(int i, boolean inside, float dtSec, float speed) {
            float from = hover[i];
            float target = inside ? 1f : 0f;
            // A settled value returns without calling step or writing to the array.
            return from == target ? target : (hover[i] = step(from, target, dtSec, speed));
        }

        /** On/off eased toward {@code enabled}. */
        float on(int i, boolean enabled, float dtSec, float speed) {
            float from = on[i];
            float target = enabled ? 1f : 0f;
            return from == target ? target : (on[i] = step(from, target, dtSec, speed));
        }
    }

    /**
     * Stand-alone eased scalars keyed by a stable int id: an unknown id jumps
     * to its first target, then eases toward whatever target each frame asks for.
     */
    @Environment(EnvType.CLIENT)
    static final class Store {
        private final Int2FloatOpenHashMap values = new Int2FloatOpenHashMap();

        Store() {
            // get returns NaN for an unknown id, which sends it into step's jump branch.
            values.defaultReturnValue(Float.NaN);
        }

        /**
         * Eases, then writes back only a changed value — a settled value
         * stores nothing.
         */
        float ease(int id, float target, float dtSec, float speed) {
            float from = values.get(id); // NaN = new identity → jumps to target
            float v = step(from, target, dtSec, speed);
            // NaN != v is always true, so a new id is stored on its first call even though its
            // value jumped.
            if (v != from) values.put(id, v);
            return v;
        }
    }
}
