/*
 * Formats module messages into one fixed wrapper and delivers them to chat or over the hotbar.
 * Callers build a body with body() and the Body chain, then hand it to send, actionBar, sendAs or
 * one of the always variants. Each of these turns the body into a finished component on the
 * calling thread and passes a task to onClientThread, which runs it inline on the game thread or
 * queues it there. The task checks the module's notifications switch where one applies, wraps the
 * body with line, and hands the result to field_1705.
 */
package net.valnenia.client.chat;

import net.valnenia.client.config.ThemeStore;
import net.valnenia.client.gui.ThemeTint;
import net.valnenia.client.gui.ToggleToasts;
import net.valnenia.client.module.ClientModule;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;

/**
 * How custom modules print chat. Every module line wears the same wrapper, marks the speaker and stays the same
 * whatever it says:
 *
 * <p>{@code [<ACCENT>Anubis Client<DARK GREY>] <WHITE><module><DARK GREY> : <GREY>...body...}.
 *
 * <p>The body is one grey string, so only what you call out stands apart: a player is white, a warning is yellow or
 * red, a number is aqua. Messages go out through {@link #send}; text that should stay out of chat history goes out
 * through {@link #actionBar}. Everything runs on the game thread, so any thread can call this.
 */
@Environment(EnvType.CLIENT)
public final class ModuleChat {

    private static final String HEADER = "Anubis Client";
    // brackets and separators.
    private static final int DARK_GREY = 0x555555;

    // grey body text, white speaker.
    private static final int GREY = 0xAAAAAA;
    private static final int WHITE = 0xFFFFFF;

    // body accents.
    private static final int DANGER = 0xFF5555;
    private static final int GOOD = 0x55FF55;
    private static final int WARN = 0xFFAA00;
    private static final int VALUE = 0x55FFFF;

    /**
     * Static helpers only; no instance is ever made.
     */
    private ModuleChat() {
    }

    /** Starts a body. Plain text greys, {@link Body#name} whitens, {@link Body#danger}/{@link Body#good}/{@link Body#warn} colour, {@link Body#value} lights. */
    public static Body body() {
        return new Body();
    }

    /** Sends {@code body} as a chat line straight to the local player. No-op unless the module has notifications on. */
    public static void send(ClientModule module, class_2561 body) {
        // notificationsOn is read inside the task, so its value when the task runs on the game
        // thread decides, not its value when send was called.
        onClientThread(() -> {
            if (module.notificationsOn()) {
                addLine(module, body);
            }
        });
    }
    /**
     * build() runs here, on the caller's thread, so the queued task captures the finished
     * component rather than a Body the caller may keep appending to.
     */
    public static void send(ClientModule module, Body body) {
        send(module, body.build());
    }
    /** A one-line message - still wrapped, so it prints like every other module line. */
    public static void send(ClientModule module, String text) {
        // The string carries no colour of its own, so it takes the grey that line gives the body.
        send(module, class_2561.method_43470(text));
    }

    /** Shows {@code body} over the hotbar instead of in chat - for transient text, not history. */
    public static void actionBar(ClientModule module, Body body) {
        // The body is built before queueing, for the same reason as in send(ClientModule, Body).
        class_2561 built = body.build();
        onClientThread(() -> {
            class_310 mc = class_310.method_1551();
            // While field_1705 is null the message is dropped, not kept for a later try.
            if (module.notificationsOn() && mc.field_1705 != null) {
                mc.field_1705.method_1758(line(module, built), false);
            }
        });
    }

    /** Like {@link #send} with no module behind it: prints {@code name} instead of a module's name, always. */
    public static void sendAs(String name, Body body) {
        class_2561 built = body.build();
        onClientThread(() -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1705 != null) {
                mc.field_1705.method_1743().method_1812(line(name, built));
            }
        });
    }
    /** Like {@link #send} but ignores the module's notifications switch. */
    public static void sendAlways(ClientModule module, Body body) {
        class_2561 built = body.build();
        // addLine still skips the line when field_1705 is null; only the notifications check is
        // left out.
        onClientThread(() -> addLine(module, built));
    }
    /** Like {@link #actionBar} but always shows. */
    public static void actionBarAlways(ClientModule module, Body body) {
        class_2561 built = body.build();
        onClientThread(() -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1705 != null) {
                mc.field_1705.method_1758(line(module, built), false);
            }
        });
    }

    /**
     * The {@code setEnabled} notice, routed through {@link ToggleToasts}. A body is
     * accepted, but the stock wording always wins.
     */
    public static void toggleLine(ClientModule module, Body state) {
        ToggleToasts.show(module, module.isEnabled());
    }

    /**
     * Shared by send and sendAlways. The caller decides whether notifications matter, so this
     * method only guards against a null field_1705.
     */
    private static void addLine(ClientModule module, class_2561 body) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1705 != null) {
            mc.field_1705.method_1743().method_1812(line(module, body));
        }
    }

    // the shared wrapper: {@code [<HEADER>] <name> : <body>}, fully coloured so it reads the same in chat as over the hotbar.
    private static class_5250 line(ClientModule module, class_2561 body) {
        return line(module.name(), body);
    }

    /**
     * The accent is read from ThemeStore on every call, so a theme change shows on the next line.
     * The & 0xFFFFFF keeps the low 24 bits and drops the alpha byte of the ARGB value. The body
     * sits inside its own empty grey component, so a body with no colour of its own, like the
     * plain string from send(ClientModule, String), still reads grey, while its styled parts keep
     * their colour. For example, module Flight with body "on" prints [Anubis Client] Flight : on.
     */
    private static class_5250 line(String name, class_2561 body) {
        return class_2561.method_43473()
                .method_10852(class_2561.method_43470("[").method_54663(DARK_GREY))
                .method_10852(class_2561.method_43470(HEADER).method_54663(ThemeTint.accent(ThemeStore.get().accent.argb()) & 0xFFFFFF))
                .method_10852(class_2561.method_43470("] ").method_54663(DARK_GREY))
                .method_10852(class_2561.method_43470(name).method_54663(WHITE))
                .method_10852(class_2561.method_43470(" : ").method_54663(DARK_GREY))
                .method_10852(class_2561.method_43473().method_54663(GREY).method_10852(body));
    }

    private static void onClientThread(Runnable task) {
        class_310 mc = class_310.method_1551();
        // On the game thread the task runs at once, before this method returns. From any other
        // thread, execute queues it, so the message appears later.
        if (mc.method_18854()) {
            task.run();
        } else {
            mc.execute(task);
        }
    }

    /** One body of a line, built up left to right. Plain text is grey, the named kinds carry their own colour. */
    @Environment(EnvType.CLIENT)
    public static final class Body {

        /**
         * Every part is appended as a child of this grey root. Unstyled text inherits the grey,
         * while part() and append pieces carry their own colour.
         */
        private final class_5250 root = class_2561.method_43473().method_54663(GREY);

        private Body() {
        }

        /** Appends text in the body's colour. */
        public Body text(String text) {
            // No style is set here, so the text shows in the root's grey.
            root.method_10852(class_2561.method_43470(text));
            return this;
        }

        /** A player, or any subject you're writing about - white. */
        public Body name(String name) {
            return part(name, WHITE);
        }

        public Body danger(String text) { return part(text, DANGER); }
        public Body good(String text) { return part(text, GOOD); }
        public Body warn(String text) { return part(text, WARN); }

        /** A number or count, lit up in aqua. */
        public Body value(Object value) {
            // String.valueOf turns any object into its text and a null into the word null, so
            // value(3) shows 3 and value(null) shows null.
            return part(String.valueOf(value), VALUE);
        }

        /** A coordinate triple - lit up like a value. */
        public Body coords(int x, int y, int z) {
            // coords(10, 64, -5) renders as 10, 64, -5 in a single aqua run.
            return part(x + ", " + y + ", " + z, VALUE);
        }

        /** Drops a ready-made component in as its own run - for a piece a plain kind can't express. */
        public Body append(class_2561 component) {
            // The component is added as it is and keeps whatever style it carries; where it sets
            // no colour, it falls back to the root's grey.
            root.method_10852(component);
            return this;
        }

        /** Finishes the body into a copy of the built component. */
        public class_2561 build() {
            // The Body stays usable after build(), so later calls keep appending to the same root.
            return root.method_27661();
        }

        /**
         * Every coloured helper funnels through here. Each piece of text becomes its own child
         * with one colour, so a colour never bleeds into the parts after it.
         */
        private Body part(String text, int rgb) {
            root.method_10852(class_2561.method_43470(text).method_54663(rgb));
            return this;
        }
    }
}
