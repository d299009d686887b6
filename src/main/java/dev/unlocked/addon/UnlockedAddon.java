package dev.unlocked.addon;

import net.valnenia.client.addon.AnubisAddon;
import net.valnenia.client.module.ModuleRegistry;

/** The Unlocked addon: its modules, registered when the client starts its addons. */
public final class UnlockedAddon extends AnubisAddon {
    @Override
    public String getPackage() {
        return "dev.unlocked.addon";
    }

    @Override
    public void onInitialize() {
        ModuleRegistry.register(new TunnelBaseFinderModule());
        ModuleRegistry.register(new SuspiciousEspModule());
        ModuleRegistry.register(new CustomScreensModule());
    }

    @Override
    public void onConfigLoaded() {
        CustomScreensModule.started = true;
    }
}
