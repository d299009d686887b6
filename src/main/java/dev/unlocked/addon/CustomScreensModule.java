package dev.unlocked.addon;

import net.valnenia.client.gui.mainmenu.UnlockedServerList;
import net.valnenia.client.module.ClientModule;
import net.valnenia.client.module.ModuleCategory;

/** Switches the Unlocked screens (the custom server list) on and off. */
public final class CustomScreensModule extends ClientModule {
    private static volatile CustomScreensModule instance;
    /** Set once the saved configs are loaded: the state they restore at start is not the user turning it on. */
    static volatile boolean started;

    public CustomScreensModule() {
        super("custom-screens", "Custom Screens", "Replaces the multiplayer screen with the Unlocked server list.",
                ModuleCategory.CLIENT);
        instance = this;
    }

    /** True while the module is on. */
    public static boolean on() {
        CustomScreensModule module = instance;
        return module != null && module.isEnabled();
    }

    /** Turning it on gives the server list another try after a crash switched it off. */
    @Override
    protected void onEnable() {
        if (started) UnlockedServerList.retry();
    }
}
