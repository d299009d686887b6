package net.valnenia.client.module;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * One combat macro at a time owns the hotbar and the attack: the module whose hotbar swap is out
 * (taken and released through SlotReturn).
 */
@Environment(EnvType.CLIENT)
public final class CombatMacroLock {
    private static ClientModule holder;

    private CombatMacroLock() {
    }

    /** True while another, still enabled module holds the lock. */
    public static boolean heldByOther(ClientModule self) {
        ClientModule current = holder;
        return current != null && current != self && current.isEnabled();
    }

    public static void take(ClientModule owner) {
        holder = owner;
    }

    public static void release(ClientModule owner) {
        if (holder == owner) {
            holder = null;
        }
    }
}
