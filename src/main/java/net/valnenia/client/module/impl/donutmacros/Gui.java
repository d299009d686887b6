package net.valnenia.client.module.impl.donutmacros;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_465;
import net.minecraft.class_746;
import net.minecraft.class_7923;

/**
 * The worker's view of the open container. The static members run on the client thread; the instance
 * members are called from the worker and hop to the client thread themselves.
 */
@Environment(EnvType.CLIENT)
final class Gui {
    private final MacroWorker worker;

    Gui(MacroWorker worker) {
        this.worker = worker;
    }

    static class_310 mc() {
        return class_310.method_1551();
    }

    /** Whether a container screen of something other than the player's own inventory is open. */
    static boolean containerOpenNow() {
        class_746 player = mc().field_1724;
        return player != null && mc().field_1755 instanceof class_465<?> screen
                && screen.method_17577() != player.field_7498 && screen.method_17577() == player.field_7512;
    }

    /** The open container's own slots (index = slot id), without the player's inventory; empty if none. */
    static List<class_1799> containerNow() {
        List<class_1799> out = new ArrayList<>();
        if (!containerOpenNow()) {
            return out;
        }
        for (class_1735 slot : mc().field_1724.field_7512.field_7761) {
            if (slot.field_7871 instanceof class_1661) {
                break;
            }
            out.add(slot.method_7677());
        }
        return out;
    }

    static String nameOf(class_1799 stack) {
        return ServerText.normalize(stack.method_7964());
    }

    /** Closes any container (telling the server), dialog or other screen. */
    void closeAll() {
        worker.call(() -> {
            class_310 mc = mc();
            if (mc.field_1724 != null && mc.field_1755 instanceof class_465<?>) {
                mc.field_1724.method_7346();
            } else if (mc.field_1755 != null) {
                mc.method_1507(null);
            }
            return null;
        });
    }

    /** Sends a command without its slash. */
    void command(String cmd) {
        worker.call(() -> {
            mc().method_1562().method_45730(cmd.trim());
            return null;
        });
    }

    String fingerprint() {
        return worker.call(Gui::fingerprintNow);
    }

    void click(int slot, int button, class_1713 action) {
        worker.call(() -> {
            class_746 player = mc().field_1724;
            mc().field_1761.method_2906(player.field_7512.field_7763, slot, button, action, player);
            return null;
        });
    }

    /** Waits until the open menu differs from {@code before}, or the timeout passes. */
    boolean waitChange(String before, long timeoutMs) {
        return worker.waitFor(() -> !fingerprintNow().equals(before), timeoutMs);
    }

    private static String fingerprintNow() {
        if (!containerOpenNow()) {
            return "closed";
        }
        class_1703 handler = mc().field_1724.field_7512;
        StringBuilder text = new StringBuilder().append(handler.field_7763).append('|')
                .append(handler.method_37421()).append('|').append(ServerText.normalize(mc().field_1755.method_25440()));
        for (class_1799 stack : containerNow()) {
            text.append('|').append(class_7923.field_41178.method_10221(stack.method_7909())).append('x')
                    .append(stack.method_7947()).append(' ').append(stack.method_7964().getString())
                    .append(ServerText.lore(stack));
        }
        return text.toString();
    }
}
