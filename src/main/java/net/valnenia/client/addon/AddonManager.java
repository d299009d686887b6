package net.valnenia.client.addon;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.valnenia.client.config.ModuleConfigStore;
import net.valnenia.client.module.ClientModule;
import net.valnenia.client.module.ModuleRegistry;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads {@link AnubisAddon}s registered on the {@code anubis} entrypoint and gives them
 * their startup hooks.
 * <p>
 * Errors are contained one layer at a time:
 * <ul>
 *   <li><b>package isolation</b> — an addon whose package does not hold its own class, or
 *       one overlapping another addon's package or Vanta's own ({@code net.valnenia.client}),
 *       is refused up front;</li>
 *   <li><b>one call</b> — each lifecycle hook runs alone, so a crash in one addon doesn't
 *       stop the others; a failed addon's modules are taken back out of the registry.</li>
 * </ul>
 * A container that fails to even instantiate is logged and skipped, before any of these
 * kicks in — it has no {@link AnubisAddon#getPackage()} to isolate by.
 * </p>
 */
@Environment(EnvType.CLIENT)
public final class AddonManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("Vanta");

    /** Entrypoint id every addon registers under in {@code fabric.mod.json}. */
    public static final String ENTRYPOINT = "anubis";

    /** Vanta's own class prefix — addon packages must never overlap it. */
    private static final String CLIENT_PACKAGE = "net.valnenia.client";

    /** Null until {@link #init()} runs; empty when no addon is installed. */
    private static List<AnubisAddon> addons;
    /** Set once {@code onConfigLoaded} has run, even when there were no addons. */
    private static boolean configLoaded;

    private AddonManager() {}

    /** The loaded, working addons, in load order. Failed addons are not included. */
    public static List<AnubisAddon> addons() {
        // Read the field once, so the null check and the return see the same list.
        List<AnubisAddon> loaded = addons;
        return loaded != null ? loaded : List.of();
    }

    /**
     * Creates every addon, registers its categories and initialises it.
     */
    public static void init() {
        // Runs once: a second call returns without touching the entrypoints again. The field is
        // only assigned at the end, after every hook has run.
        if (addons != null) return;

        List<AnubisAddon> loaded = create();

        // Every addon registers its categories before any addon initialises. One that fails here
        // is dropped and never gets onInitialize.
        loaded.removeIf(addon ->
            !run(addon, "register its categories", AnubisAddon::onRegisterCategories));
        loaded.removeIf(addon -> {
            if (run(addon, "initialise", AnubisAddon::onInitialize)) return false;
            // A half-initialised addon may have left modules in the registry — take them
            // back out, or toggling one of them would run an addon that never started.
            removeModules(addon);
            return true;
        });

        for (AnubisAddon addon : loaded) {
            LOGGER.info("[Vanta] Loaded addon {} v{} by {}",
                addon.name(), addon.version(),
                addon.authors().isEmpty() ? "unknown" : String.join(", ", addon.authors()));
        }

        // Stored as an unmodifiable copy; configLoaded() copies it again before removing failures.
        addons = List.copyOf(loaded);
    }

    /**
     * Hands every addon its config-loaded hook. Fires at most once, and only after
     * {@link #init()} has run.
     */
    public static void configLoaded() {
        // A call before init() leaves the flag unset, so the hook can still fire after init(). The
        // flag is set before the hooks run, so a hook that calls back in does not start a second
        // pass.
        if (addons == null || configLoaded) return;
        configLoaded = true;

        List<AnubisAddon> loaded = new ArrayList<>(addons);
        loaded.removeIf(addon -> {
            if (run(addon, "start", AnubisAddon::onConfigLoaded)) return false;
            removeModules(addon);
            return true;
        });
        // Replaces the list rather than editing it, so a list handed out earlier by addons() stays
        // as it was.
        addons = List.copyOf(loaded);
    }

    /**
     * Instantiates each {@code anubis} entrypoint, binds its metadata and applies the
     * package check.
     */
    private static List<AnubisAddon> create() {
        List<AnubisAddon> created = new ArrayList<>();

        List<EntrypointContainer<AnubisAddon>> containers;
        // LinkageError is caught as well, because an Error is not a RuntimeException. A class that
        // fails to link would otherwise end client start-up.
        try {
            containers = FabricLoader.getInstance()
                .getEntrypointContainers(ENTRYPOINT, AnubisAddon.class);
        } catch (RuntimeException | LinkageError e) {
            // Could not enumerate at all — lose the addons, never the client.
            LOGGER.error("[Vanta] Could not list addons; starting without them", e);
            return created;
        }

        for (EntrypointContainer<AnubisAddon> container : containers) {
            // Metadata comes from the providing mod, not the addon, so the skip message below can
            // still name a container whose entrypoint throws.
            ModMetadata metadata = container.getProvider().getMetadata();

            AnubisAddon addon;
            String pkg;
            try {
                addon = container.getEntrypoint();
                // getPackage() is addon code, so it runs inside the same guard as construction.
                pkg = addon.getPackage();
            } catch (RuntimeException | LinkageError e) {
                LOGGER.error("[Vanta] Addon {} ({}) could not be created and is skipped",
                    metadata.getName(), metadata.getId(), e);
                continue;
            }

            // Bind first so name() can identify the addon in the messages below, but file
            // it into `created` only once it passes the package check.
            addon.bind(metadata);

            // Checked only against addons already accepted: of two overlapping addons the one
            // listed first wins, and the later one is skipped.
            String problem = packageProblem(addon, pkg, created);
            if (problem != null) {
                LOGGER.error("[Vanta] Addon {} is skipped: {}", addon.name(), problem);
                continue;
            }

            // Set only after the check passes; removeModules() and later overlap checks read it.
            addon.packageName = pkg;
            created.add(addon);
        }

        return created;
    }

    /**
     * Returns why {@code addon} may not use {@code pkg}, or {@code null} when it may. The
     * addon's own class must sit inside the package, and the package may overlap neither
     * Vanta's nor any addon accepted before it.
     */
    private static String packageProblem(AnubisAddon addon, String pkg, List<AnubisAddon> created) {
        // The trailing dot keeps a look-alike prefix out: package com.foo does not hold
        // com.foobar.Addon. A null package is refused.
        if (pkg == null || !addon.getClass().getName().startsWith(pkg + ".")) {
            return "getPackage() is \"" + pkg + "\", which doesn't hold its class "
                + addon.getClass().getName();
        }
        if (overlap(pkg, CLIENT_PACKAGE)) {
            return "its package " + pkg + " overlaps Vanta' own (" + CLIENT_PACKAGE + ")";
        }
        // Both directions: a package that is a parent or a child of another addon's is refused.
        for (AnubisAddon other : created) {
            if (overlap(pkg, other.packageName)) {
                return "its package " + pkg + " overlaps " + other.name()
                    + "'s (" + other.packageName + "); an addon made from the template"
                    + " needs its package renamed";
            }
        }
        return null;
    }

    /** True when either package is a dotted path prefix of the other. */
    private static boolean overlap(String a, String b) {
        // Appending the dot makes this a whole-segment match: a.b and a.b.c overlap, equal
        // packages overlap, a.b and a.bc do not.
        return (a + ".").startsWith(b + ".") || (b + ".").startsWith(a + ".");
    }

    /**
     * Runs one lifecycle call, containing any exception to this addon.
     *
     * @return {@code true} when the call completed
     */
    private static boolean run(AnubisAddon addon, String step, Consumer<AnubisAddon> action) {
        // Only RuntimeException and LinkageError are contained; any other Error still propagates.
        try {
            action.accept(addon);
            return true;
        } catch (RuntimeException | LinkageError e) {
            LOGGER.error("[Vanta] Addon {} failed to {} and is skipped{}",
                addon.name(), step, reportHint(addon), e);
            return false;
        }
    }

    /** A pointer to where the author wants crashes reported, when the addon declares one. */
    private static String reportHint(AnubisAddon addon) {
        // Reading the repo or website runs addon code too; if it throws, the hint is left out so
        // the failure being logged still gets reported.
        try {
            AnubisAddon.GithubRepo repo = addon.getRepo();
            // A declared repo takes precedence over the website; with neither, the hint is empty.
            String where = repo != null ? repo.url() + "/issues" : addon.getWebsite();
            return where != null ? " - report it at " + where : "";
        } catch (RuntimeException | LinkageError e) {
            return "";
        }
    }

    /**
     * Drops registry modules whose class sits under this addon's package, disabling them
     * and releasing their config first.
     */
    private static void removeModules(AnubisAddon addon) {
        // Matched by class name under the addon's package, dot included; a module class outside
        // that package stays registered.
        String prefix = addon.packageName + ".";
        for (ClientModule module : ModuleRegistry.all()) {
            if (!module.getClass().getName().startsWith(prefix)) continue;
            ModuleConfigStore.getInstance().release(module);
            if (module.isEnabled()) module.setEnabled(false);
            ModuleRegistry.remove(module);
        }
    }
}
