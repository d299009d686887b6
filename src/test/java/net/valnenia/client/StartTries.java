package net.valnenia.client;

import static net.valnenia.client.Tries.check;
import static net.valnenia.client.Tries.shown;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2535;
import net.minecraft.class_2678;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_642;
import net.valnenia.client.addon.AddonManager;
import net.valnenia.client.config.ConfigProfiles;
import net.valnenia.client.event.impl.KeyInputEvent;
import net.valnenia.client.module.ClientModule;
import net.valnenia.client.module.ModuleCategory;
import net.valnenia.client.module.ModuleRegistry;
import net.valnenia.client.module.impl.client.HudModule;

/**
 * Tries of the start, run after it by the launcher ({@code --scenario net.valnenia.client.StartTries#name})
 * or by StartTest. Each drives the stand-in game as its input and network would.
 */
public final class StartTries {
    private StartTries() {}

    /** Right after the start: the HUD module is on, as StartTest's saved modules config has it. */
    public static void savedModuleOn() {
        check(ModuleRegistry.get(HudModule.class).isEnabled(), "HUD module off though saved on");
    }

    /** The test addon is loaded, the one in the client's package is not. */
    public static void addonsLoaded() {
        List<String> addons = AddonManager.addons().stream().map(a -> a.getClass().getName()).toList();
        check(addons.contains("dev.test.addon.TestAddon")
            && !addons.contains("net.valnenia.client.testaddon.OverlapAddon"), "addons " + addons);
    }

    /** A key press reaches an enabled module's KeyInputEvent listener before the game acts (Escape closing a screen). */
    public static void keyPressReachesModule() {
        class_310 mc = class_310.method_1551();
        List<String> seen = new ArrayList<>();
        ClientModule probe = new ClientModule("key-probe", "Key Probe", "test", ModuleCategory.MISC) {
            @Override
            protected void onEnable() {
                on(KeyInputEvent.TYPE, e -> seen.add(e.key + "/" + e.action + (mc.field_1755 != null ? " screen open" : "")));
            }
        };
        ModuleRegistry.register(probe);
        probe.setEnabled(true);
        mc.method_1507(new class_437());
        mc.field_1774.method_1466(mc.method_22683().method_4490(), 256, 9, 1, 0);
        check(seen.equals(List.of("256/1 screen open")) && mc.field_1755 == null, "keys seen " + seen);
        probe.setEnabled(false);
        mc.field_1774.method_1466(mc.method_22683().method_4490(), 256, 9, 1, 0);
        check(seen.size() == 1, "a module switched off still hears keys");
    }

    /**
     * Joining a server a profile is pinned to loads that profile and shows the toast once the world is up; a second
     * join packet on that connection loads nothing, a new connection loads it again.
     */
    public static void pinnedProfileLoadsOnJoin() throws Exception {
        ConfigProfiles profiles = ConfigProfiles.getInstance();
        HudModule hud = ModuleRegistry.get(HudModule.class);
        hud.setEnabled(false);
        profiles.create("PvP");
        profiles.addServer("PvP", "pvp.example.net");
        hud.setEnabled(true);

        class_310 mc = class_310.method_1551();
        class_2535 connection = new class_2535();
        join(connection, "pvp.example.net");

        String shown = shown(() -> {
            mc.method_1523(false);
            check(!hud.isEnabled(), "profile PvP not loaded on join");
            for (int i = 0; i < 3; i++) mc.method_1574();
            mc.method_1523(false);
        });
        check(shown.contains("[toast] Profile loaded | PvP"), "no toast");

        hud.setEnabled(true);
        connection.method_10770(new class_2678());
        mc.method_1523(false);
        check(hud.isEnabled(), "loaded again on the same connection");
        join(new class_2535(), "pvp.example.net");
        mc.method_1523(false);
        check(!hud.isEnabled(), "not loaded on a new connection");
    }

    /** Connects to a server at this address and receives its join packet on a network thread. */
    private static void join(class_2535 connection, String address) throws InterruptedException {
        new class_634(class_310.method_1551(), connection, new class_642("Server", address));
        Thread network = new Thread(() -> connection.method_10770(new class_2678()), "Netty Client IO");
        network.start();
        network.join();
    }
}
