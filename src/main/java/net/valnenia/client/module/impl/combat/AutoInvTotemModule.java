package net.valnenia.client.module.impl.combat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The inventory totem module's hold on the hotbar. The module itself is not part of this code, so
 * nothing here ever needs the hotbar.
 */
@Environment(EnvType.CLIENT)
public final class AutoInvTotemModule {
    private AutoInvTotemModule() {
    }

    /** True while the totem module is moving a totem through the hotbar; the other macros back off. */
    public static boolean wantsHotbar() {
        return false;
    }
}
