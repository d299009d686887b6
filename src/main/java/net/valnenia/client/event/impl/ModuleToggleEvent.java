package net.valnenia.client.event.impl;

import net.valnenia.client.event.EventType;
import net.valnenia.client.module.ClientModule;

/** Posted (PRE) by ClientModule.setEnabled after a module was switched on or off. */
public final class ModuleToggleEvent {
    public static final EventType<ModuleToggleEvent> TYPE = new EventType<>();

    public final ClientModule module;
    public final boolean enabled;

    public ModuleToggleEvent(ClientModule module, boolean enabled) {
        this.module = module;
        this.enabled = enabled;
    }
}
