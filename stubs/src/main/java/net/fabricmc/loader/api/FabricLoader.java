// Stand-in for Fabric's FabricLoader: the config folder (system property fabric.configDir, default ./run/config).
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.fabricmc.loader.impl.ModFile;

public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Read on every call, so a test or the launcher can point it elsewhere before use. */
    public Path getConfigDir() {
        return Path.of(System.getProperty("fabric.configDir", "run/config")).toAbsolutePath().normalize();
    }

    /** The {@code name} entrypoints of every fabric.mod.json on the class path, in class path order. */
    public <T> List<EntrypointContainer<T>> getEntrypointContainers(String name, Class<T> type) {
        List<EntrypointContainer<T>> found = new ArrayList<>();
        ClassLoader loader = FabricLoader.class.getClassLoader();
        for (ModFile mod : ModFile.all(loader)) found.addAll(mod.entrypoints(name, type, loader));
        return found;
    }
}
