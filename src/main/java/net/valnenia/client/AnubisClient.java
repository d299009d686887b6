package net.valnenia.client;

import java.util.stream.Collectors;

import net.valnenia.client.addon.AddonManager;
import net.valnenia.client.addon.AnubisAddon;
import net.valnenia.client.config.ModuleConfigStore;
import net.valnenia.client.config.ProfileAutoLoad;
import net.valnenia.client.config.ThemeStore;
import net.valnenia.client.gui.GlintHeadRenderer;
import net.valnenia.client.gui.GuiPalette;
import net.valnenia.client.gui.HudLayoutStore;
import net.valnenia.client.gui.ToggleToasts;
import net.valnenia.client.imgui.ImGuiManager;
import net.valnenia.client.module.ClientModule;
import net.valnenia.client.module.ModuleRegistry;
import net.valnenia.client.module.impl.client.HudModule;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The start: registers the modules, loads the stores, starts the addons and installs the listeners. */
@Environment(EnvType.CLIENT)
public final class AnubisClient implements ClientModInitializer {

    private static final Logger LOGGER = LoggerFactory.getLogger("Anubis");

    @Override
    public void onInitializeClient() {
        ModuleRegistry.register(new HudModule());
        ModuleRegistry.register(new net.valnenia.client.module.impl.combat.WTapRecodeModule());
        ModuleRegistry.register(new net.valnenia.client.module.impl.combat.MaceModule());
        ModuleRegistry.register(new net.valnenia.client.module.impl.combat.SpearLungeModule());
        ModuleRegistry.register(new net.valnenia.client.module.impl.misc.FastUseModule());
        ModuleRegistry.register(new net.valnenia.client.module.impl.misc.AutoEatModule());
        ModuleRegistry.register(new net.valnenia.client.module.impl.donutmacros.AhSniperModule());
        ModuleRegistry.register(new net.valnenia.client.module.impl.misc.ChatMacroModule());
        ModuleRegistry.register(new net.valnenia.client.module.impl.misc.VehicleLogModule());
        ModuleRegistry.register(new net.valnenia.client.module.impl.misc.PlayerBypass2Module());
        ModuleRegistry.register(new net.valnenia.client.module.impl.movement.BoatFlyModule());
        ModuleRegistry.register(new net.valnenia.client.module.impl.movement.BoatNoclipModule());

        net.minecraft.class_10518.ID_MAPPER.put(GlintHeadRenderer.ID, GlintHeadRenderer.Unbaked.MAP_CODEC);
        ThemeStore.get().load();
        HudLayoutStore.getInstance().load();
        AddonManager.init();
        ModuleConfigStore.init();
        AddonManager.configLoaded();
        GuiPalette.refresh();

        ProfileAutoLoad.install();
        net.valnenia.client.util.playerbypass2.SimulationSignals.configure(false, 0, 0, true, 30); // listens from the start
        ToggleToasts.install();
        net.valnenia.client.gui.mainmenu.UnlockedServerList.install();
        ImGuiManager.getInstance().activate(ToggleToasts::render);

        LOGGER.info("[Anubis] Started with modules: {}; addons: {}",
            ModuleRegistry.all().stream().map(ClientModule::name).collect(Collectors.joining(", ")),
            AddonManager.addons().stream().map(AnubisAddon::name).collect(Collectors.joining(", ")));
    }
}
