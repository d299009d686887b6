// Stand-in for Fabric Loader's EntrypointContainer: one entrypoint of one mod.
package net.fabricmc.loader.api.entrypoint;

import net.fabricmc.loader.api.ModContainer;

public interface EntrypointContainer<T> {
    /** Creates the entrypoint on first call; throws a RuntimeException if it can't be created. */
    T getEntrypoint();

    ModContainer getProvider();
}
