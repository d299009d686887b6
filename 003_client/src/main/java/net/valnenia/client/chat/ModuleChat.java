package net.valnenia.client.chat;

import net.valnenia.client.config.ThemeStore;
import net.valnenia.client.gui.ToggleToasts;
import net.valnenia.client.module.ClientModule;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;

/**
 * Chat output in the module style:
 * {@code [Vanta Client] <Module Name> : <body>}. Bodies are built with
 * {@link #body()}, which colours names, values and coordinates —
 * white for names, cyan for values, orange for warnings.
 */
@Environment(EnvType.CLIENT)
public final class ModuleChat {

    private static final String HEADER = "Vanta Client";

    private static final int DARK_GREY = 0x555555;
    private static final int GREY = 0xAAAAAA;
    private static final int WHITE = 0xFFFFFF;
    private static final int DANGER = 0xFF5555;
    private static final int GOOD = 0x55FF55;
    private static final int WARN = 0xFFAA00;
    private static final int VALUE = 0x55FFFF;

    private ModuleChat() {}

    /** A new body on the module's colour scheme. */
    public static Body body() {
        return new Body();
    }

    /**
     * Adds a {@code [Vanta Client] <name> : <body>} line to local chat — nothing is sent
     * to the server. Suppressed while the module's notifications are off.
     */
    public static void send(ClientModule module, class_2561 body) {
        // notificationsOn() is checked when the task runs on the client thread, not when send() is
        // called.
        onClientThread(() -> {
            if (module.notificationsOn()) addLine(module, body);
        });
    }

    public static void send(ClientModule module, Body body) {
        send(module, body.build());
    }

    public static void send(ClientModule module, String text) {
        send(module, class_2561.method_43470(text));
    }

    /**
     * The compact form: a brief action-bar line. Still respects notifications-off.
     */
    public static void actionBar(ClientModule module, Body body) {
        // The body is built on the calling thread before the hand-off; only the finished component
        // is queued.
        class_2561 built = body.build();
        onClientThread(() -> {
            class_310 mc = class_310.method_1551();
            // With field_1705 null the line is dropped, not kept for later.
            if (module.notificationsOn() && mc.field_1705 != null) {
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

    /** A line under construction; parts already carry their style. */
    @Environment(EnvType.CLIENT)
    public static final class Body {

        /**
         * Every part is appended to this root, which starts in GREY; text() parts add no colour of
         * their own and rely on it.
         */
        private final class_5250 root = class_2561.method_43473().method_54663(GREY);

        private Body() {}

        /** Plain grey text. */
        public Body text(String text) {
            root.method_10852(class_2561.method_43470(text));
            return this;
        }

        /** A module, command, player or item name. */
        public Body name(String name) {
            return part(name, WHITE);
        }

        /** A failure or blocked reason. */
        public Body danger(String text) {
            return part(text, DANGER);
        }

        /** A success word. */
        public Body good(String text) {
            return part(text, GOOD);
        }

        /** A warning. */
        public Body warn(String text) {
            return part(text, WARN);
        }

        /** A count, distance, limit or amount. */
        public Body value(Object value) {
            // String.valueOf accepts null and shows it as "null".
            return part(String.valueOf(value), VALUE);
        }

        /** "x, y, z" in the module coordinate style. */
        public Body coords(int x, int y, int z) {
            // coords(10, 64, -5) gives "10, 64, -5".
            return part(x + ", " + y + ", " + z, VALUE);
        }

        /** Any pre-styled component. */
        public Body append(class_2561 component) {
            root.method_10852(component);
            return this;
        }

        public class_2561 build() {
            return root.method_27661();
        }

        private Body part(String text, int rgb) {
            root.method_10852(class_2561.method_43470(text).method_54663(rgb));
            return this;
        }
    }

    private static void addLine(ClientModule module, class_2561 body) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1705 != null) mc.field_1705.method_1743().method_1812(line(module, body));
    }

    /**
     * Header in the theme accent, so the chat line follows the current theme rather
     * than a hardcoded hue.
     */
    private static class_5250 line(ClientModule module, class_2561 body) {
        // The accent is read on every call, so a theme change shows on the next line. The body
        // goes under a GREY parent, so its uncoloured text shows grey.
        return class_2561.method_43473()
            .method_10852(class_2561.method_43470("[").method_54663(DARK_GREY))
            .method_10852(class_2561.method_43470(HEADER)
                .method_54663(ThemeStore.get().accent.rgb()))
            .method_10852(class_2561.method_43470("] ").method_54663(DARK_GREY))
            .method_10852(class_2561.method_43470(module.name()).method_54663(WHITE))
            .method_10852(class_2561.method_43470(" : ").method_54663(DARK_GREY))
            .method_10852(class_2561.method_43473().method_54663(GREY).method_10852(body));
    }

    private static void onClientThread(Runnable task) {
        class_310 mc = class_310.method_1551();
        // Runs inline when already on the client thread, keeping lines in call order; from any
        // other thread the task is queued with execute().
        if (mc.method_18854()) {
            task.run();
        } else {
            mc.execute(task);
        }
    }
}
