/*
 * Key and mouse presses queue at most one macro slot in pendingSlot, and the next pre-stage tick
 * consumes it: the text is normalized, then either opened in a chat screen or sent, subject to a
 * cooldown. Handlers are registered in onEnable. pendingSlot is cleared on enable and on disable,
 * so a press from an earlier session is never sent. Mouse buttons share the key id space by being
 * offset to 1000 plus the button number.
 */
package net.valnenia.client.module.impl.misc;

import java.util.Locale;

import net.valnenia.client.chat.ModuleChat;
import net.valnenia.client.event.EventPriority;
import net.valnenia.client.event.Stage;
import net.valnenia.client.event.impl.KeyInputEvent;
import net.valnenia.client.event.impl.MouseInputEvent;
import net.valnenia.client.event.impl.TickEvent;
import net.valnenia.client.input.ModuleKeybinds;
import net.valnenia.client.module.ClientModule;
import net.valnenia.client.module.ModuleCategory;
import net.valnenia.client.module.setting.KeySetting;
import net.valnenia.client.module.setting.ModeSetting;
import net.valnenia.client.module.setting.NumberSetting;
import net.valnenia.client.module.setting.StringSetting;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_3544;
import net.minecraft.class_408;
import net.minecraft.class_634;

import org.apache.commons.lang3.StringUtils;
import org.lwjgl.glfw.GLFW;

/** Sends chat messages/commands from key presses, or opens them in chat for review. */
@Environment(EnvType.CLIENT)
public final class ChatMacroModule extends ClientModule {

    /**
     * Upper bound for the Slots choices; the key and text arrays are sized to it, so slotCount
     * stays within them.
     */
    public static final int MAX_MACROS = 8;

    private static final String ACTION_SEND = "Send";
    private static final String ACTION_OPEN = "Open in Chat";

    private final ModeSetting slots;
    private final ModeSetting pressAction;
    private final NumberSetting cooldown;
    private final KeySetting[] keys = new KeySetting[MAX_MACROS];
    private final StringSetting[] texts = new StringSetting[MAX_MACROS];
    /**
     * -1 when nothing is queued; otherwise a zero-based index into keys and texts.
     */
    private int pendingSlot = -1;
    private long lastSendNanos;
    /**
     * Stays false until the first send, so the very first macro skips the cooldown even though
     * lastSendNanos starts at 0.
     */
    private boolean sentAny;

    public ChatMacroModule() {
        super("chat-macro", "Chat Macro", "Sends chat messages or commands with a key press.",
                ModuleCategory.MISC);

        slots = addSetting("slots", new ModeSetting("Slots", "3", slotChoices()));
        pressAction = addSetting("on-press",
                new ModeSetting("On Press", ACTION_SEND, ACTION_SEND, ACTION_OPEN));
        cooldown = addSetting("cooldown",
                new NumberSetting("Cooldown (s)", 1f, 1f, 10f).step(0.5f));
        // Cooldown notices are shown on the action bar.
        usesNotifications();
        cooldown.visibleWhen(() -> pressAction.is(ACTION_SEND));

        for (int i = 0; i < MAX_MACROS; i++) {
            int slot = i + 1;
            keys[i] = addSetting("macro-" + slot + "-key",
                    new KeySetting("Macro " + slot + " Key", -1));
            texts[i] = addSetting("macro-" + slot + "-text", new StringSetting("Macro " + slot + " Text", ""));
            texts[i].privateValue();
            // slot is a fresh copy on each iteration, so each lambda compares its own 1-based
            // number; with Slots at 3, macros 4 to 8 are hidden.
            keys[i].visibleWhen(() -> slot <= slotCount());
            texts[i].visibleWhen(() -> slot <= slotCount());
        }
    }

    /** Macro key and text bindings are left out of configs. */
    @Override
    public boolean inConfigs() {
        return false;
    }

    @Override
    protected void onEnable() {
        pendingSlot = -1;
        on(KeyInputEvent.TYPE, Stage.PRE, EventPriority.HIGH, this::onKey);
        on(MouseInputEvent.TYPE, Stage.PRE, EventPriority.HIGH, this::onMouse);
        on(TickEvent.TYPE, Stage.PRE, this::onTick);
    }

    @Override
    protected void onDisable() {
        pendingSlot = -1;
    }

    private void onKey(KeyInputEvent event) {
        // Only a press queues a macro; every other action value is ignored.
        if (event.action == GLFW.GLFW_PRESS) {
            onPress(event.key);
        }
    }

    private void onMouse(MouseInputEvent event) {
        if (event.action == GLFW.GLFW_PRESS) {
            // Mouse buttons are bound as 1000 + button.
            onPress(1000 + event.button);
        }
    }

    private void onPress(int pressed) {
        // Queue the first visible macro bound to this key; it is sent on the next tick.
        if (!ModuleKeybinds.isBindable(pressed) || pendingSlot != -1) {
            return;
        }
        class_310 mc = class_310.method_1551();
        if (mc.field_1755 != null || mc.field_1724 == null) {
            return;
        }
        // Only the first slotCount entries are searched, and the lowest-numbered match wins, so
        // duplicate bindings fire only the first macro; a press is also dropped while another slot
        // is still queued.
        int count = slotCount();
        for (int i = 0; i < count; i++) {
            if (keys[i].value() == pressed && !texts[i].get().isBlank()) {
                pendingSlot = i;
                return;
            }
        }
    }

    private void onTick(TickEvent event) {
        int slot = pendingSlot;
        if (slot < 0) {
            return;
        }
        // The queue is cleared before any check, so a press that meets a missing player or
        // connection or a non-null field_1755 is discarded rather than retried.
        pendingSlot = -1;

        class_310 mc = class_310.method_1551();
        class_634 connection = mc.method_1562();
        if (mc.field_1724 == null || connection == null || mc.field_1755 != null) {
            return;
        }

        String text = normalize(texts[slot].get());
        // A lone slash would become an empty command after substring(1), so it is skipped like
        // empty text.
        if (text.isEmpty() || text.equals("/")) {
            return;
        }

        // Open mode ignores the cooldown and never sets sentAny or lastSendNanos.
        if (pressAction.is(ACTION_OPEN)) {
            mc.method_1507(new class_408(text, false));
            return;
        }

        long now = System.nanoTime();
        // Example: a 1.5 s cooldown is 1.5e9 ns; if 0.4e9 ns have passed since the last send,
        // remaining is 1.1e9 and the send is refused.
        long remaining = (long) (cooldown.get() * 1e9) - (now - lastSendNanos);
        if (!sentAny || remaining <= 0L) {
            lastSendNanos = now;
            sentAny = true;
            // Add to the chat history so up-arrow recalls it.
            mc.field_1705.method_1743().method_1803(text);
            // Text with a leading slash goes out through method_45730 without the slash; all other
            // text goes through method_45729.
            if (text.startsWith("/")) {
                connection.method_45730(text.substring(1));
            } else {
                connection.method_45729(text);
            }
            return;
        }

        // Rounds up to tenths of a second: a remaining time of 1.13e9 ns gives ceil(11.3) = 12,
        // shown as 1.2s, so a pending cooldown never reads 0.0s.
        double tenths = Math.ceil(remaining / 100_000_000.0) / 10.0;
        ModuleChat.actionBar(this, ModuleChat.body().warn("On cooldown")
                .text(", ")
                .value(String.format(Locale.ROOT, "%.1fs", tenths))
                .text(" left"));
    }

    /** Strips invalid characters, collapses inner whitespace runs, and trims the ends. */
    static String normalize(String raw) {
        String allowed = class_3544.method_57180(raw);
        // The result can be empty, which onTick treats as nothing to send.
        return class_3544.method_43681(StringUtils.normalizeSpace(allowed.trim()));
    }

    private int slotCount() {
        // Relies on the Slots value being one of the numeric strings built by slotChoices.
        return Integer.parseInt(slots.get());
    }

    private static String[] slotChoices() {
        String[] choices = new String[MAX_MACROS];
        for (int i = 0; i < MAX_MACROS; i++) {
            choices[i] = Integer.toString(i + 1);
        }
        return choices;
    }
}
