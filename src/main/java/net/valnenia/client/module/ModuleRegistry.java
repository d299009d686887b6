package net.valnenia.client.module;

import java.util.ArrayList;
import java.util.List;

/** All registered modules, in registration order. */
public final class ModuleRegistry {
    private static final List<ClientModule> MODULES = new ArrayList<>();

    private ModuleRegistry() {}

    public static synchronized void register(ClientModule module) {
        MODULES.add(module);
        ModuleRevision.bump();
    }

    public static synchronized void remove(ClientModule module) {
        if (MODULES.remove(module)) ModuleRevision.bump();
    }

    /** A copy, so callers may remove modules while going through it. */
    public static synchronized List<ClientModule> all() {
        return new ArrayList<>(MODULES);
    }

    /** The module with this id, or null. */
    public static synchronized ClientModule resolve(String id) {
        for (ClientModule m : MODULES) {
            if (m.id().equals(id)) return m;
        }
        return null;
    }

    /** The registered module of this class, or null. */
    public static synchronized <T extends ClientModule> T get(Class<T> type) {
        for (ClientModule m : MODULES) {
            if (type.isInstance(m)) return type.cast(m);
        }
        return null;
    }
}
