// Stand-in for Fabric Loader's ModMetadata: what a fabric.mod.json says about its mod.
package net.fabricmc.loader.api.metadata;

import java.util.Collection;
import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    String getId();

    String getName();

    Version getVersion();

    Collection<Person> getAuthors();

    ContactInformation getContact();
}
