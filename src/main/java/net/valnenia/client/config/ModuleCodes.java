/*
 * Turns one module's changed settings into a prefixed share code and applies such a code back to
 * the module. copy builds a flat JSON root and hands it to ProfileCodes.encode with the
 * AnubisModule: prefix. paste rejects the wrong context, decodes through ProfileCodes, checks the
 * format and module id, and replaces every non-private value. It then lets the module migrate
 * values saved under an older settings version.
 */
package net.valnenia.client.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.valnenia.client.module.ClientModule;
import net.valnenia.client.module.ModuleRegistry;
import net.valnenia.client.module.setting.Setting;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Reads and writes {@code AnubisModule:} codes - one module's settings and nothing else, so the payload
 * is always flat: format, module id, an optional settings version, and a settings object.
 */
@Environment(EnvType.CLIENT)
public final class ModuleCodes {

    private static final String PREFIX = "AnubisModule:";
    /**
     * paste refuses codes with a lower format, or none, so raising this cuts off every code
     * written before.
     */
    private static final int FORMAT = 2;

    private ModuleCodes() {
    }

    /** Encodes a module's shareable values as an {@code AnubisModule:} code. */
    public static String copy(ClientModule module) {
        JsonObject settings = new JsonObject();
        for (Setting setting : module.settings()) {
            // Private values, and values still at their stock value, stay out: the whole format is a diff
            // against the defaults.
            if (!setting.isPrivate() && !setting.isDefault()) {
                // compact is applied to each serialized value before it goes into the code, while
                // paste passes the stored value straight to deserialize.
                settings.add(setting.id(), setting.compact(setting.serialize()));
            }
        }
        JsonObject root = new JsonObject();
        root.addProperty("format", FORMAT);
        root.addProperty("module", module.id());
        // The version lets a paste migrate values written against an older settings layout.
        if (module.settingsVersion() > 0) {
            root.addProperty("settingsVersion", module.settingsVersion());
        }
        root.add("settings", settings);
        // A module with every setting at stock still yields a code, with an empty settings object.
        return ProfileCodes.encode(root, PREFIX);
    }

    /**
     * Loads a code into its module. Everything is checked before anything is written.
     */
    public static void paste(ClientModule module, String text) throws ProfileException {
        if (!module.inConfigs()) {
            throw new ProfileException(module.name() + " can't be set by configs");
        }
        // A profile code is called out only when no module prefix is present as well, so text
        // holding both is treated as a module code.
        if (!ProfileCodes.contains(text, PREFIX) && ProfileCodes.contains(text, ProfileCodes.PROFILE_PREFIX)) {
            throw new ProfileException("That's a whole profile, paste it in the Config tab");
        }

        JsonObject root = ProfileCodes.decode(text, PREFIX, "No module config on the clipboard");
        // A missing, non-numeric or unreadable format stays 0 and fails the check below, so only
        // format 2 or later gets through.
        int format = 0;
        if (root.has("format") && root.get("format").isJsonPrimitive()) {
            try {
                format = root.get("format").getAsInt();
            } catch (RuntimeException ignored) {
            }
        }
        if (format < FORMAT) {
            throw new ProfileException("Made by an old Anubis - old configs no longer work");
        }
        String id = root.has("module") && root.get("module").isJsonPrimitive()
                ? root.get("module").getAsString() : "";
        if (!module.id().equals(id)) {
            // The id is looked up only to name the right module in the message; a code for an
            // unknown id reads "another module".
            ClientModule owner = id.isEmpty() ? null : ModuleRegistry.resolve(id);
            throw new ProfileException("That config is for " + (owner != null ? owner.name() : "another module"));
        }

        // A missing or non-object settings field counts as empty, so every non-private setting
        // resets to stock.
        JsonObject settings = root.has("settings") && root.get("settings").isJsonObject()
                ? root.getAsJsonObject("settings") : new JsonObject();
        // A paste REPLACES the module's values - absent keys take the shipped value, so the result equals
        // the code, not the code on top of whatever you happened to have.
        for (Setting setting : module.settings()) {
            // Private settings are left untouched, whatever the code holds.
            if (setting.isPrivate()) continue;
            JsonElement value = settings.get(setting.id());
            if (value != null) {
                setting.deserialize(value);
            } else {
                setting.resetToDefault();
            }
        }

        // Let the module migrate what this code was written against. The freshly applied values are the
        // ones a migration reads; it moves them into the current layout.
        int current = module.settingsVersion();
        // For example, a module at version 3 given a code saved at version 1 calls
        // migrateSettings(1). A code with no settingsVersion counts as 0, and one saved at 3 or
        // higher migrates nothing.
        int saved = 0;
        if (root.has("settingsVersion") && root.get("settingsVersion").isJsonPrimitive()) {
            try {
                saved = root.get("settingsVersion").getAsInt();
            } catch (RuntimeException ignored) {
            }
        }
        // Only an older save migrates: a NEWER save than this build knows holds values a migration written
        // against the current layout would misread.
        if (current > 0 && saved < current) {
            module.migrateSettings(saved);
        }
    }
}
