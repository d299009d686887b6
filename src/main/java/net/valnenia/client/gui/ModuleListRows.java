/*
 * Keeps the rows the HUD module list draws, reconciles them against the enabled modules and
 * animates each row in and out. update must run every frame with that frame's enabled list and
 * time step. It rebuilds membership only when the list reference, ModuleRevision.current() or edit
 * mode changes, then eases every row. ordered re-measures any row whose font or pixel size has
 * changed and re-sorts only when something moved. It returns a read-only view over the same
 * backing list.
 */
package net.valnenia.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.valnenia.client.module.ClientModule;
import net.valnenia.client.module.ModuleCategory;
import net.valnenia.client.module.ModuleRevision;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The rows the module list is built from. The enabled list passed each frame,
 * the module revision and the edit mode are the change signals for rebuilding
 * the row set. A row carries the module's enter/exit eased fraction (a row
 * leaves the list only once its fraction reaches zero) and the measured name
 * width used for ordering. The measure is keyed off the font handle + size, so
 * a steady frame is an identity compare per row. The font is opaque here.
 * Client-only.
 */
@Environment(EnvType.CLIENT)
final class ModuleListRows {

    /** Anim-fraction settle dead zone. */
    private static final float SNAP = 0.005f;

    /** Widest name first, then by name. */
    private static final Comparator<Row> WIDEST_FIRST =
        Comparator.<Row>comparingDouble(r -> -r.nameW).thenComparing(r -> r.module.name());

    /**
     * Reversing the whole comparator also reverses the name tiebreak, so names of equal width run
     * in descending name order.
     */
    private static final Comparator<Row> WIDEST_LAST = WIDEST_FIRST.reversed();

    /** Measures the shown name at the supplied font size. */
    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    interface TextWidth<F> {
        /**
         * The result is cached on the row until the font reference or px changes.
         */
        float of(F font, int px, String name);
    }

    /**
     * One module's row. The name width is re-measured whenever the font handle
     * or pixel size differs from the one it was last measured with.
     */
    @Environment(EnvType.CLIENT)
    static final class Row {
        private final ClientModule module;
        private float anim;          // 0..1 enter/exit fraction
        private float nameW;         // measured with the font that drew the name
        private Object measuredFont; // identity: a font swap re-measures
        /**
         * With measuredFont starting null, -1 forces a measure on the first ordered call for any
         * non-null font or any other size.
         */
        private int measuredPx = -1;

        private Row(ClientModule module) {
            this.module = module;
        }

        ClientModule module() { return module; }
        float anim() { return anim; }
        float nameW() { return nameW; }
    }

    private final List<Row> rows = new ArrayList<>();
    /**
     * The view is live, so later sorts, joins and removals show through it; it is not a snapshot.
     */
    private final List<Row> view = Collections.unmodifiableList(rows);
    /**
     * Compared by reference, so a list changed in place triggers no rebuild unless the revision or
     * edit mode also changes.
     */
    private List<ClientModule> seenEnabled;
    /**
     * Together with seenEnabled starting null, the first update with a non-null list always
     * rebuilds.
     */
    private long seenRevision = Long.MIN_VALUE;
    private boolean seenEditMode;
    private boolean unsorted;      // a row joined or was re-measured since the last sort
    /**
     * The direction of the last sort, so flipping bottomFirst forces a re-sort even when no widths
     * changed.
     */
    private boolean sortedBottomFirst;

    /** Reconciles the row set against {@code enabled} and eases enter/exit fractions. */
    void update(List<ClientModule> enabled, boolean editMode, float dt) {
        // Rebuild when the enabled list, the module revision or the edit mode changes.
        long rev = ModuleRevision.current();
        if (enabled != seenEnabled || rev != seenRevision || editMode != seenEditMode) {
            seenEnabled = enabled;
            seenRevision = rev;
            seenEditMode = editMode;
            // Drop rows that are no longer listed, or that are enabled but
            // missing from the enabled list; disabled rows stay and fade out.
            rows.removeIf(r -> !listed(r.module, editMode)
                || (r.module.isEnabled() && !enabled.contains(r.module)));
            // Joins append in the order of the enabled list.
            for (ClientModule m : enabled) {
                // hasRow compares by identity and stops duplicate rows; a row that is still fading
                // out is not re-added.
                if (listed(m, editMode) && !hasRow(m)) {
                    rows.add(new Row(m));
                    // A new row starts with anim at 0, so it fades in from nothing.
                    unsorted = true;
                }
            }
        }
        // Exponential ease toward 1 (enabled) or 0 (disabled); a row that
        // reaches 0 drops out.
        float k = 1f - (float) Math.exp(-12f * dt);
        // Walking backwards lets remove(i) run without shifting rows that have not been visited
        // yet.
        for (int i = rows.size() - 1; i >= 0; i--) {
            Row r = rows.get(i);
            float target = r.module.isEnabled() ? 1f : 0f;
            // A settled row skips the arithmetic entirely.
            if (r.anim == target) continue;
            // At dt = 1/60, k = 1 - e^-0.2, about 0.18, so each frame closes roughly 18% of the
            // remaining gap.
            float next = r.anim + (target - r.anim) * k;
            // The snap makes a fading row reach exactly 0, which the removal test below needs.
            if (Math.abs(next - target) < SNAP) next = target;
            r.anim = next;
            if (next == 0f) rows.remove(i);
        }
    }

    /**
     * The live rows ordered by name width, measured with {@code font} at
     * {@code px}; {@code bottomFirst} reverses the order.
     */
    <F> List<Row> ordered(F font, int px, TextWidth<F> width, boolean bottomFirst) {
        for (int i = 0; i < rows.size(); i++) {
            Row r = rows.get(i);
            // The font is compared by reference, so an equal but distinct font object still
            // triggers a re-measure.
            if (r.measuredPx != px || r.measuredFont != font) {
                r.nameW = width.of(font, px, r.module.name());
                r.measuredFont = font;
                r.measuredPx = px;
                // A new width can change the order, so the next check re-sorts.
                unsorted = true;
            }
        }
        if (unsorted || bottomFirst != sortedBottomFirst) {
            rows.sort(bottomFirst ? WIDEST_LAST : WIDEST_FIRST);
            unsorted = false;
            sortedBottomFirst = bottomFirst;
        }
        return view;
    }

    /** CLIENT-category modules never get a row; others follow their HUD visibility unless in edit mode. */
    private static boolean listed(ClientModule m, boolean editMode) {
        // A null showInHud counts as visible; edit mode lists every non-CLIENT module whatever its
        // visibility.
        return m.category() != ModuleCategory.CLIENT
            && (editMode || m.showInHud() == null || m.showInHud().get());
    }

    private boolean hasRow(ClientModule m) {
        for (int i = 0; i < rows.size(); i++) {
            // Identity compare, matching the reference checks used elsewhere in this class.
            if (rows.get(i).module == m) return true;
        }
        return false;
    }
}
