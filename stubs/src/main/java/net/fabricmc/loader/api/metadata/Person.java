// Stand-in for Fabric Loader's Person: an author named in a fabric.mod.json.
package net.fabricmc.loader.api.metadata;

public interface Person {
    String getName();
}
