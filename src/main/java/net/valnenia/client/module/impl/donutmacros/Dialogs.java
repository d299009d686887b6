package net.valnenia.client.module.impl.donutmacros;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11417;
import net.minecraft.class_11419;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;

/** The server dialog on screen, read as plain text, items and buttons. Client thread. */
@Environment(EnvType.CLIENT)
final class Dialogs {
    private Dialogs() {
    }

    /** One dialog button: its label, and the command its click runs (null when it runs none). */
    @Environment(EnvType.CLIENT)
    record Button(String label, String command) {
    }

    /** A dialog as read: the dialog object itself (compared by identity), its text, items and buttons. */
    @Environment(EnvType.CLIENT)
    record View(Object dialog, String title, List<String> body, List<class_1799> items, List<Button> buttons) {
        /** Whether the normalised title contains {@code word}. */
        boolean titled(String word) {
            return ServerText.normalize(title).contains(word);
        }

        /** The first button whose normalised label contains one of {@code words}, or null. */
        Button labelled(String... words) {
            for (Button button : buttons) {
                String label = ServerText.normalize(button.label());
                for (String word : words) {
                    if (label.contains(word)) {
                        return button;
                    }
                }
            }
            return null;
        }

        String describe() {
            StringBuilder text = new StringBuilder("'").append(title).append("' buttons=");
            for (Button button : buttons) {
                text.append('[').append(button.label()).append(" -> ").append(button.command()).append(']');
            }
            return text.toString();
        }
    }

    /** The text a player sees: obfuscated parts are left out. */
    static String visibleText(class_2561 line) {
        StringBuilder text = new StringBuilder();
        line.method_27658((style, part) -> {
            if (!style.method_10987()) {
                text.append(part);
            }
            return Optional.empty();
        }, class_2583.field_24360);
        return text.toString();
    }

    static View current(class_310 mc) {
        if (!(mc.field_1755 instanceof class_11419 screen)) {
            return null;
        }
        class_11417 dialog = screen.field_60700;
        List<String> body = new ArrayList<>();
        List<class_1799> items = new ArrayList<>();
        for (Object element : dialog.comp_4501()) {
            if (element instanceof class_1799 stack) {
                items.add(stack);
            } else if (element instanceof class_2561 text) {
                body.add(visibleText(text));
            }
        }
        List<Button> buttons = new ArrayList<>();
        for (class_11417.class_11418 action : dialog.comp_4502()) {
            buttons.add(new Button(visibleText(action.comp_4503()), action.comp_4504()));
        }
        return new View(dialog, visibleText(dialog.comp_4500()), body, items, buttons);
    }

    static void close(class_310 mc) {
        if (mc.field_1755 instanceof class_11419) {
            mc.method_1507(null);
        }
    }

    /**
     * Runs the button's command, with {@code $(name)} filled in from {@code inputs}, and closes the
     * dialog. False when the button runs no command or the dialog is gone.
     */
    static boolean press(class_310 mc, View view, Button button, Map<String, String> inputs) {
        if (!(mc.field_1755 instanceof class_11419 screen) || screen.field_60700 != view.dialog()
                || button.command() == null || mc.method_1562() == null) {
            return false;
        }
        String command = button.command();
        for (Map.Entry<String, String> input : inputs.entrySet()) {
            command = command.replace("$(" + input.getKey() + ")", input.getValue());
        }
        mc.method_1507(null);
        mc.method_1562().method_45730(command.startsWith("/") ? command.substring(1) : command);
        return true;
    }
}
