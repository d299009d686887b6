package net.valnenia.client.addon;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.Person;

/**
 * An addon, registered on the {@code anubis} entrypoint of its mod's {@code fabric.mod.json} and loaded by
 * {@link AddonManager}. Its name, version, authors and website come from that mod's metadata.
 */
@Environment(EnvType.CLIENT)
public abstract class AnubisAddon {

    /** A GitHub repository (its web address), for crash reports. */
    public record GithubRepo(String url) {}

    /** Set by AddonManager once the package check passed. */
    String packageName;
    private ModMetadata metadata;

    /** The package that holds every class of this addon; it may not overlap the client's or another addon's. */
    public abstract String getPackage();

    /** Register the addon's module categories. */
    public void onRegisterCategories() {}

    /** Register the addon's modules. */
    public void onInitialize() {}

    /** Runs once the module configs are loaded. */
    public void onConfigLoaded() {}

    /** Where crashes are reported, or null. */
    public GithubRepo getRepo() {
        return null;
    }

    /** The mod's homepage, or null. */
    public String getWebsite() {
        return metadata.getContact().get("homepage").orElse(null);
    }

    final void bind(ModMetadata metadata) {
        this.metadata = metadata;
    }

    public String name() {
        return metadata.getName();
    }

    public String version() {
        return metadata.getVersion().getFriendlyString();
    }

    public List<String> authors() {
        return metadata.getAuthors().stream().map(Person::getName).toList();
    }
}
