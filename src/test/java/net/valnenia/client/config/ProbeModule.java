/*
 * persist is handed straight back by persistEnabled, so each test chooses whether the stores keep
 * this module's on/off state. register() builds a module and adds it to ModuleRegistry in one
 * step.
 */
package net.valnenia.client.config;

import net.valnenia.client.module.ClientModule;
import net.valnenia.client.module.ModuleCategory;
import net.valnenia.client.module.ModuleRegistry;
import net.valnenia.client.module.setting.NumberSetting;
import net.valnenia.client.module.setting.StringSetting;

/** A module for the config tests: a plain number and a private text. */
final class ProbeModule extends ClientModule {
    final NumberSetting range = addSetting("range", new NumberSetting("Range", 4f, 1f, 8f));
    final StringSetting secret = addSetting("secret", new StringSetting("Secret", ""));
    private final boolean persist;

    {
        // An instance initializer runs after the field initializers above, once secret exists, and
        // marks its value private for every instance.
        secret.privateValue();
    }

    ProbeModule(String id, boolean persist) {
        super(id, id, "probe", ModuleCategory.MISC);
        this.persist = persist;
    }

    @Override public boolean persistEnabled() { return persist; }

    static ProbeModule register(String id, boolean persist) {
        ProbeModule module = new ProbeModule(id, persist);
        ModuleRegistry.register(module);
        return module;
    }
}
