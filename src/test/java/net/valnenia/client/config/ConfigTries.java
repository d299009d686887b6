package net.valnenia.client.config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.valnenia.client.module.ModuleRegistry;

/** Tries for the launcher ({@code --scenario net.valnenia.client.config.ConfigTries#profiles}); run with -Dfabric.configDir. */
public final class ConfigTries {
    private ConfigTries() {}

    public static void profiles() throws Exception {
        ConfigProfiles cp = ConfigProfiles.getInstance();
        System.out.println("[try] modules: " + ModuleRegistry.all().size() + ", profiles: " + cp.list());
        String name = cp.find("Try") == null ? cp.create("Try") : "Try";
        System.out.println("[try] pinned " + cp.addServer(name, "Play.Example.net:" + (25565 + cp.find(name).servers().size())));
        cp.setPart(name, ConfigProfiles.Part.HUD, true);
        cp.setPart(name, ConfigProfiles.Part.THEME, true);
        System.out.println("[try] saved parts " + cp.save(name));
        Path out = cp.directory().getParent().resolve("export.json");
        cp.exportTo(name, out);
        System.out.println("[try] exported " + Files.size(out) + " bytes, imported as " + cp.importFile(out));
        String code = cp.shareCode(name);
        System.out.println("[try] code " + code.substring(0, 24) + "... imported as " + cp.importCode(code));
        try {
            cp.importCode("AnubisModule:" + code.substring(14));
        } catch (ProfileException e) {
            System.out.println("[try] module code as profile: " + e.getMessage());
        }
        cp.backup(Set.of());
        System.out.println("[try] join play.example.net loads " + cp.loadForServer("play.example.net"));
        System.out.println("[try] active " + ModuleConfigStore.getInstance().activeProfile() + "; " + cp.list());
        HudTheme theme = HudTheme.get();
        theme.rounding.set(theme.rounding.get() == 8f ? 4f : 8f);
        theme.save();
        System.out.println("[try] hud theme " + theme.exportString().length() + " chars, re-import " + theme.importString(theme.exportString()));
    }
}
