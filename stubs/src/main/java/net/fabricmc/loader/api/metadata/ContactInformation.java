// Stand-in for Fabric Loader's ContactInformation: the "contact" map of a fabric.mod.json.
package net.fabricmc.loader.api.metadata;

import java.util.Optional;

public interface ContactInformation {
    Optional<String> get(String key);
}
