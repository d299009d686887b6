/*
 * Shows a short card on screen each time a module is switched on or off. Toggle events reach
 * show(), which puts them on a concurrent queue. render(), called once per frame, advances every
 * toast's timers, drains that queue into the render-thread list, eases the stack's lift and then
 * lays out and draws each toast in one of three styles. The list keeps insertion order, and the
 * last entry rests at the bottom of the stack. install() must run for events to arrive, and
 * render() must keep running for queued toggles to be consumed.
 */
package net.valnenia.client.gui;

import imgui.ImDrawList;
import imgui.ImFont;
import imgui.ImFontGlyph;
import imgui.ImGui;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.valnenia.client.config.HudTheme;
import net.valnenia.client.config.Surface;
import net.valnenia.client.event.impl.ModuleToggleEvent;
import net.valnenia.client.imgui.ImGuiManager;
import net.valnenia.client.module.ClientModule;
import net.valnenia.client.module.ModuleRegistry;
import net.valnenia.client.module.impl.client.HudModule;
import net.valnenia.client.module.impl.client.HudModule.ToastStyle;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_3928;
import net.minecraft.class_408;
import net.minecraft.class_424;
import net.minecraft.class_435;

/**
 * Toast on every enable/disable of a module that has toggle messages turned on.
 *
 * <p>New toggles stack upward and each fades out after its own hold time. One toast
 * per module — toggling it again while its toast is up updates that toast in place
 * and restarts its timer.
 *
 * <p>Toasts slide in from the left edge and rise above the chat input while chat is open.
 */
@Environment(EnvType.CLIENT)
public final class ToggleToasts {

    private ToggleToasts() {}

    /** Once-per-frame render hook. */
    public static void render() {
        class_310 mc = class_310.method_1551();
        // Both collections are emptied and lift goes back to its initial NaN, so nothing from a
        // previous session survives into the next one.
        if (mc.field_1687 == null) {
            PENDING.clear(); // toggles without a world are never shown
            TOASTS.clear();
            lift = Float.NaN;
            return;
        }

        // Capping dt at MAX_STEP (1/30 s) means a long stall still advances animations by at most
        // one capped step. For example, a 0.5 s hitch moves things by only 0.033 s, so a toast
        // cannot jump from hidden to gone in a single frame.
        float dt = Math.min(ImGuiManager.getInstance().frameDelta(), MAX_STEP);
        // step runs before the drain, so a toast created this frame keeps shown at 0, draws
        // nothing, and starts fading in on the next frame.
        step(dt);

        // Drain the toggles handed over from the event side.
        Toggle pending;
        while ((pending = PENDING.poll()) != null) add(pending);
        // With no toasts left, lift resets so the next stack starts from a fresh value.
        if (TOASTS.isEmpty()) { lift = Float.NaN; return; }

        float s = ImGuiManager.getInstance().uiScale();
        // lift eases toward its target at LIFT_SPEED rather than snapping when chat opens or
        // closes.
        lift = Motion.step(lift, liftTarget(mc, s), dt, LIFT_SPEED);
        // While hidden the animation keeps running; only drawing is skipped.
        if (!hidden(mc)) draw(s);
    }

    /**
     * Reports true while any toast is on screen or any toggle is still queued, so a caller can
     * tell whether render() has anything to do.
     */
    public static boolean hasWork() {
        return !TOASTS.isEmpty() || !PENDING.isEmpty();
    }

    private static void add(Toggle pending) {
        Toast toast = null;
        // Modules are matched by identity, and at most one toast exists per module. A reused toast
        // keeps its current shown value, so one already on screen does not fade in again.
        for (Toast other : TOASTS) {
            if (other.module == pending.module()) {
                toast = other;
                break;
            }
        }
        // A new toast starts with shown 0, hold 0 and leaving false.
        if (toast == null) TOASTS.add(toast = new Toast(pending.module()));
        toast.enabled = pending.enabled();
        // Always restart, and the ceiling below only counts toasts that are not
        // already finishing their fade-out.
        toast.leaving = false;
        toast.hold = HOLD_SECONDS;

        // Ceiling: counting from the newest, older toasts beyond the limit begin their
        // normal fade; nothing pops hard off the screen.
        for (int i = TOASTS.size() - 1, alive = 1; i >= 0; i--) {
            Toast other = TOASTS.get(i);
            if (other == toast || other.leaving) continue;
            if (++alive > MAX_SHOWN) other.leaving = true;
        }
    }

    private static void step(float dt) {
        // Walking backward lets remove(i) run without skipping the next entry.
        for (int i = TOASTS.size() - 1; i >= 0; i--) {
            Toast t = TOASTS.get(i);
            if (t.leaving) {
                // A toast that leaves before it has fully faded in fades out from its current
                // shown value, over OUT_SECONDS for a full fade.
                t.shown -= dt / OUT_SECONDS;
                if (t.shown <= 0) TOASTS.remove(i);
            } else if (t.shown < 1) {
                // Fade-in takes IN_SECONDS (0.16 s), about ten frames at 60 fps.
                t.shown = Math.min(1, t.shown + dt / IN_SECONDS);
            } else if ((t.hold -= dt) <= 0) {
                t.leaving = true;
            }
        }
    }

    /** Where the bottom of the stack rests, climbing above the chat input while chat is open. */
    private static float liftTarget(class_310 mc, float s) {
        // While field_1755 is a class_408, the target is CHAT_INPUT times method_4495() plus a
        // scaled GAP. Otherwise it is MARGIN*s, which is 10 pixels at scale 1.
        return mc.field_1755 instanceof class_408
            ? CHAT_INPUT * mc.method_22683().method_4495() + GAP * s
            : MARGIN * s;
    }

    /**
     * Toasts hide while the HUD is hidden with no screen open, while an overlay is up,
     * and on a few specific screens.
     */
    private static boolean hidden(class_310 mc) {
        // With field_1842 set and no field_1755 open, toasts hide. Otherwise they hide when
        // method_18506() is non-null or the screen is one of three listed types.
        if (mc.field_1690.field_1842 && mc.field_1755 == null) return true;
        return mc.method_18506() != null
            || mc.field_1755 instanceof class_3928
            || mc.field_1755 instanceof class_424
            || mc.field_1755 instanceof class_435;
    }

    private static void draw(float s) {
        // With no HudModule registered, the BAR style is used and shadow stays on.
        HudModule hud = ModuleRegistry.get(HudModule.class);
        ToastStyle style = hud != null ? hud.toastStyle() : ToastStyle.BAR;
        Surface surface = HudTheme.get().toasts;
        boolean guard = HudChrome.needsTextGuard(surface);
        Look look = look(style, s, guard);

        // Lay the stack out bottom-up. Each card and the gap above it shrink with the
        // toast's eased open amount, so the stack closes ranks as toasts retire.
        float anchor = ImGui.getIO().getDisplaySizeY() - lift;
        for (int i = TOASTS.size() - 1; i >= 0; i--) {
            Toast t = TOASTS.get(i);
            // shown is clamped to 0..1 before easing, so open and the alpha derived from it stay
            // in range.
            t.open = ClickGuiRenderer.easeOut(Math.max(0, Math.min(1, t.shown)));
            t.bottom = Math.round(anchor);
            t.top = Math.round(anchor - look.h() * t.open);
            anchor -= (look.h() + GAP * s) * t.open;
        }

        ImDrawList dl = ImGui.getForegroundDrawList();
        boolean shadow = hud == null || hud.shadow();
        float r = HudTheme.get().rounding.get() * s;
        // Every card rests with its left edge at restLeft.
        float restLeft = Math.round(MARGIN * s);
        for (Toast t : TOASTS) {
            float thin = t.bottom - t.top;
            if (thin < 1) continue; // too thin to draw
            String name = t.module.name();
            float nameW = HudChrome.width(look.name(), look.namePx(), name);
            float w = measure(style, look, nameW);
            // Slide in from the left edge, starting fully off screen.
            float left = Math.round(restLeft - (w + restLeft) * (1 - t.open));

            // Opacity uses the same eased value as the slide and the slot height, so all three
            // move together.
            float a = t.open;
            HudChrome.card(dl, surface, left, t.top, w, thin, r, a, shadow, s);

            // A squeezed slot clips its content to the shrinking card rather than spilling
            // text across whatever now occupies the slot below.
            boolean clip = thin < look.h() - 0.5f;
            if (clip) dl.pushClipRect(left, t.top, left + w, t.bottom, true);
            // Content is laid out at full height and centred on the squeezed slot. For example,
            // with h 28 and thin 14, y is top minus 7, and the clip rectangle hides the overflow.
            float y = Math.round(t.top - (look.h() - thin) * 0.5f);
            switch (style) {
                case CARD -> drawCard(dl, look, t, left, y, a);
                case CHIP -> drawChip(dl, look, t, left, y, w, a);
                default -> drawBar(dl, look, t, left, y, nameW, a);
            }
            // Pops the clip rectangle only when one was pushed, keeping the draw list's clip stack
            // balanced.
            if (clip) dl.popClipRect();
        }
    }

    private static Look look(ToastStyle style, float s, boolean guard) {
        // Fonts, sizes and the accent are gathered fresh each frame, so scale or theme changes
        // apply at once.
        ImGuiManager gui = ImGuiManager.getInstance();
        var name = gui.hudTextFont();
        var label = gui.hudLabelFont();
        int namePx = HudChrome.px(17f, s);
        int labelPx = HudChrome.px(14f, s);
        // CARD height stacks two PAD_Y, the name line, LINE_GAP and the label line. The other
        // styles use CAP_H*s, which is 28 at scale 1.
        float h = style == ToastStyle.CARD
            ? Math.round(PAD_Y * s * 2 + namePx + LINE_GAP * s + labelPx)
            : Math.round(CAP_H * s);
        // stateW takes the wider of the two state words, so a card keeps its width when toggled.
        // CHIP adds CHIP_PAD on each side and rounds up.
        float stateW = Math.max(HudChrome.width(label, labelPx, state(style, true)),
            HudChrome.width(label, labelPx, state(style, false)));
        if (style == ToastStyle.CHIP) stateW = (float) Math.ceil(stateW + CHIP_PAD * s * 2);
        return new Look(name, namePx, label, labelPx, s, h, stateW, WorldText.hudAccent(), guard);
    }

    /** The state word for each style. */
    private static String state(ToastStyle style, boolean enabled) {
        return switch (style) {
            case BAR -> enabled ? "on" : "off";
            case CARD -> enabled ? "Enabled" : "Disabled";
            case CHIP -> enabled ? "ON" : "OFF";
        };
    }

    private static float measure(ToastStyle style, Look it, float nameW) {
        float s = it.scale();
        // Each branch adds the same spacings its draw method advances through, so text lands
        // inside the card. CHIP has a left PAD_X only, and chipInset on the right. Rounding up
        // keeps the width a whole pixel.
        return (float) Math.ceil(switch (style) {
            case BAR -> PAD_X * s * 2 + nameW + GAP_DIV * s * 2 + 1 + it.stateW();
            case CHIP -> PAD_X * s + nameW + GAP_CHIP * s + it.stateW() + chipInset(it);
            case CARD -> PAD_X * s * 2 + (DOT * 2 + GAP_DOT) * s + Math.max(nameW, it.stateW());
        });
    }

    // ── Bar: name · divider · state ─────────────────────────────────────────────

    private static void drawBar(ImDrawList dl, Look it, Toast t, float x, float y, float nameW, float a) {
        float s = it.scale();
        // The name is centred vertically, and labelY shifts the smaller state text so its baseline
        // lines up with the name's.
        float nameY = y + (float) Math.floor((it.h() - it.namePx()) * 0.5f);
        float labelY = nameY + HudChrome.baselineOffset(it.name(), it.namePx(), it.label(), it.labelPx());

        float cx = Math.round(x + PAD_X * s);
        HudChrome.text(dl, it.name(), it.namePx(), cx, nameY, HudChrome.scaleAlpha(HudChrome.TEXT_VALUE, a), t.module.name(), it.guard());
        cx += nameW + GAP_DIV * s;
        // The divider sits GAP_DIV after the name, and the cursor then steps its 1-pixel width and
        // another GAP_DIV, matching measure's BAR branch.
        HudChrome.divider(dl, cx, y + it.h() * 0.5f, DIV_H * s, a);
        cx += 1 + GAP_DIV * s;
        // An enabled module shows its state word in the accent colour, and a disabled one in the
        // label colour.
        int state = HudChrome.scaleAlpha(t.enabled ? it.accent() : HudChrome.TEXT_LABEL, a);
        HudChrome.text(dl, it.label(), it.labelPx(), Math.round(cx), labelY, state, state(ToastStyle.BAR, t.enabled), it.guard());
    }

    // ── Card: a status dot and two stacked lines ────────────────────────────────

    private static void drawCard(ImDrawList dl, Look it, Toast t, float x, float y, float a) {
        float s = it.scale();
        // The dot's centre sits at PAD_X + DOT, so its left edge starts at PAD_X. It is centred
        // vertically.
        dl.addCircleFilled(x + (PAD_X + DOT) * s, y + it.h() * 0.5f, DOT * s,
            HudChrome.scaleAlpha(t.enabled ? it.accent() : HudChrome.TEXT_LABEL, a), 0);

        // Text starts after the padding, the dot's diameter and GAP_DOT, the same offset measure's
        // CARD branch counts.
        float tx = Math.round(x + (PAD_X + DOT * 2 + GAP_DOT) * s);
        float nameY = Math.round(y + PAD_Y * s);
        HudChrome.text(dl, it.name(), it.namePx(), tx, nameY,
            HudChrome.scaleAlpha(HudChrome.TEXT_VALUE, a), t.module.name(), it.guard());
        // The state line sits namePx + LINE_GAP below the top of the name.
        HudChrome.text(dl, it.label(), it.labelPx(), tx, Math.round(nameY + it.namePx() + LINE_GAP * s),
            HudChrome.scaleAlpha(HudChrome.TEXT_LABEL, a), state(ToastStyle.CARD, t.enabled), it.guard());
    }

    // ── Chip: name flush left, a state capsule flush right ──────────────────────

    private static float chipInset(Look it) {
        // Floor, not round: the capsule must never grow the card.
        return (float) Math.floor((it.h() - Math.round(CHIP_H * it.scale())) * 0.5f);
    }

    private static void drawChip(ImDrawList dl, Look it, Toast t, float x, float y, float w, float a) {
        float s = it.scale();
        float nameY = y + (float) Math.floor((it.h() - it.namePx()) * 0.5f);
        HudChrome.text(dl, it.name(), it.namePx(), Math.round(x + PAD_X * s), nameY,
            HudChrome.scaleAlpha(HudChrome.TEXT_VALUE, a), t.module.name(), it.guard());

        // The capsule is inset equally from the card's top and right. Example: h 28 and CHIP_H 16
        // at scale 1 give inset 6, with the capsule spanning y+6 to y+22.
        float inset = chipInset(it);
        float capH = Math.round(CHIP_H * s);
        float chipRight = x + w - inset;
        float chipLeft  = chipRight - it.stateW();
        float chipTop   = y + inset;

        // The theme's corner radius, clamped so short chips stay capsules.
        float radius = Math.min(HudTheme.get().rounding.get(), CHIP_RADIUS) * s;
        if (t.enabled) {
            dl.addRectFilled(chipLeft, chipTop, chipRight, chipTop + capH,
                HudChrome.scaleAlpha(it.accent(), a), radius);
        } else {
            // Disabled: only a faint outline.
            dl.addRect(chipLeft, chipTop, chipRight, chipTop + capH,
                HudChrome.scaleAlpha(HudChrome.TEXT_LABEL, a * OFF_OUTLINE), radius, 0, 1);
        }
        String stateText = state(ToastStyle.CHIP, t.enabled);
        // The state word is centred horizontally inside stateW.
        float textX = Math.round(chipLeft + (it.stateW() - HudChrome.width(it.label(), it.labelPx(), stateText)) * 0.5f);
        // The middle of the capital letters is placed at the capsule's vertical middle.
        float textY = Math.round(chipTop + capH * 0.5f - capMiddle(it.label(), it.labelPx()));
        // The text guard applies only to the disabled outline case. Enabled text draws in
        // CHIP_TEXT on the filled accent capsule.
        HudChrome.text(dl, it.label(), it.labelPx(), textX, textY,
            HudChrome.scaleAlpha(t.enabled ? CHIP_TEXT : HudChrome.TEXT_LABEL, a), stateText, !t.enabled && it.guard());
    }

    /** Offset from the top of the text to the middle of its capital letters. */
    private static float capMiddle(ImFont font, int px) {
        // Without a usable font, the cap top falls back to a fifth of the pixel size.
        float capTop = px * 0.2f;
        if (font != null && font.getFontSize() > 0) {
            ImFontGlyph glyph = font.findGlyphNoFallback('H');
            // The glyph is checked because this lookup does not substitute a fallback glyph. Its
            // Y0 is rescaled from the font's own size to px.
            if (glyph.isValidPtr()) capTop = glyph.getY0() * px / font.getFontSize();
        }
        // Averaging the cap top and the ascent gives the middle of the capitals.
        return (capTop + HudChrome.ascent(font, px)) * 0.5f;
    }

    public static final String ID = "toggle_toasts";

    /**
     * These lengths are pixels at scale 1 and are multiplied by the UI scale wherever they are
     * used.
     */
    private static final float MARGIN = 10f;
    private static final float GAP = 6f;
    private static final float CAP_H = 28f;
    private static final float PAD_X = 12f;
    private static final float PAD_Y = 8f;
    private static final float LINE_GAP = 2f;
    private static final float GAP_DIV = 10f;
    private static final float DIV_H = 12f;
    private static final float DOT = 3f;
    private static final float GAP_DOT = 8f;
    private static final float CHIP_H = 16f;
    private static final float CHIP_PAD = 6f;
    private static final float CHIP_RADIUS = 4f;
    private static final float GAP_CHIP = 10f;
    private static final float CHAT_INPUT = 14f;

    /**
     * Caps the live toasts. Extra ones are sent into their normal fade in add().
     */
    private static final int MAX_SHOWN = 4;

    /**
     * Durations are in seconds and are divided into the frame delta to advance shown.
     */
    private static final float IN_SECONDS = 0.16f;
    private static final float HOLD_SECONDS = 2f;
    private static final float OUT_SECONDS = 0.18f;
    private static final float MAX_STEP = 1f / 30f;

    /** Easing speed of the stack's lift. */
    private static final float LIFT_SPEED = 14f;

    /** Alpha of the disabled chip's outline. */
    private static final float OFF_OUTLINE = 0.55f;
    /**
     * Opaque white, drawn over the accent-filled capsule.
     */
    private static final int CHIP_TEXT = 0xFFFFFFFF;

    /**
     * Toggles arrive through the event bus and are queued here; {@link #render()}
     * drains the queue.
     */
    private static final Object OWNER = new Object();
    /**
     * The only structure written by show() and read by render(). A concurrent queue lets those two
     * sides run on different threads.
     */
    private static final Queue<Toggle> PENDING = new ConcurrentLinkedQueue<>();
    /** Render-thread only. */
    private static final List<Toast> TOASTS = new ArrayList<>();

    /** Pixels from the bottom of the screen to the bottom of the stack. */
    private static float lift = Float.NaN;

    public static void install() {
        // Each toggle event is forwarded to show(), which filters it and queues it.
        ModuleToggleEvent.TYPE.listen(OWNER, event -> show(event.module, event.enabled));
    }

    /** Queues a toast if the module wants toggle messages and a world is loaded. */
    public static void show(ClientModule module, boolean enabled) {
        // Toggles that fail these checks are dropped, not deferred.
        if (!module.toggleMessageOn()) return;
        class_310 mc = class_310.method_1551();
        // Both field_1724 and field_1687 must be present before anything is queued.
        if (mc.field_1724 == null || mc.field_1687 == null) return; // no HUD, no toasts
        PENDING.add(new Toggle(module, enabled));
    }

    /**
     * An immutable hand-off from the event side to the render thread.
     */
    @Environment(EnvType.CLIENT)
    private record Toggle(ClientModule module, boolean enabled) {}

    // ── State ───────────────────────────────────────────────────────────────────

    @Environment(EnvType.CLIENT)
    private static final class Toast {
        final ClientModule module;
        boolean enabled;
        /**
         * Once set, only add() clears this flag, when the same module toggles again.
         */
        boolean leaving;
        float shown;     // 0 → 1, fade-in to fade-out
        float hold;      // seconds left on the clock
        float open;      // 0 → 1, the slot's height after easing
        /**
         * Written by draw() each frame and read in that same frame's drawing pass.
         */
        float top;       // absolute top of the card this frame
        float bottom;    // and its resting bottom

        /**
         * All other fields start at zero or false, so a new toast begins invisible and unopened.
         */
        Toast(ClientModule module) {
            this.module = module;
        }
    }

    /** Everything text and colour-related about the current frame, computed once. */
    @Environment(EnvType.CLIENT)
    private record Look(ImFont name, int namePx,
                        ImFont label, int labelPx,
                        float scale, float h, float stateW, int accent, boolean guard) {}
}
