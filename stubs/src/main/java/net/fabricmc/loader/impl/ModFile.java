// Stand-in for Fabric Loader's mod discovery: reads every fabric.mod.json on the class path.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.fabricmc.loader.api.metadata.ContactInformation;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.Person;

/** One fabric.mod.json: its metadata and its entrypoints. */
public final class ModFile implements ModContainer, ModMetadata {
    private final JsonObject json;

    private ModFile(JsonObject json) {
        this.json = json;
    }

    /** Every fabric.mod.json the given loader sees, in class path order. */
    public static List<ModFile> all(ClassLoader loader) {
        List<ModFile> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(new ModFile(JsonParser.parseReader(in).getAsJsonObject()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mods;
    }

    /** The mixin configs this mod names ("mixins": names, or objects with a "config"). */
    public List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        if (!json.has("mixins")) return configs;
        for (JsonElement e : json.getAsJsonArray("mixins")) {
            // Object entries give only their "config" here, and any "environment" key is ignored,
            // so every listed config is returned whatever the side; Fabric Loader applies a config
            // only on its declared environment.
            configs.add(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
        }
        return configs;
    }

    /** This mod's entrypoints under {@code name}; each creates its instance on first getEntrypoint(). */
    public <T> List<EntrypointContainer<T>> entrypoints(String name, Class<T> type, ClassLoader loader) {
        List<EntrypointContainer<T>> found = new ArrayList<>();
        JsonObject entrypoints = json.getAsJsonObject("entrypoints");
        if (entrypoints == null || !entrypoints.has(name)) return found;
        for (JsonElement e : entrypoints.getAsJsonArray(name)) {
            // The object form's "adapter" key is ignored, and the whole value is loaded as a class
            // and built through its no-argument constructor; Fabric's default adapter also accepts
            // "Class::member" references to a static field or method, which fail here as class
            // names.
            String className = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
            found.add(new EntrypointContainer<>() {
                private T instance;

                @Override
                public synchronized T getEntrypoint() {
                    if (instance == null) {
                        try {
                            instance = type.cast(Class.forName(className, true, loader).getDeclaredConstructor().newInstance());
                        } catch (ReflectiveOperationException ex) {
                            throw new RuntimeException("Could not create entrypoint " + className + " of " + getId(), ex);
                        }
                    }
                    return instance;
                }

                @Override
                public ModContainer getProvider() {
                    return ModFile.this;
                }
            });
        }
        return found;
    }

    @Override
    public ModMetadata getMetadata() {
        return this;
    }

    @Override
    public String getId() {
        return json.get("id").getAsString();
    }

    @Override
    public String getName() {
        return json.has("name") ? json.get("name").getAsString() : getId();
    }

    @Override
    public Version getVersion() {
        String version = json.get("version").getAsString();
        return () -> version;
    }

    @Override
    public Collection<Person> getAuthors() {
        List<Person> authors = new ArrayList<>();
        if (json.has("authors")) {
            for (JsonElement e : json.getAsJsonArray("authors")) {
                String author = e.isJsonObject() ? e.getAsJsonObject().get("name").getAsString() : e.getAsString();
                authors.add(() -> author);
            }
        }
        return authors;
    }

    @Override
    public ContactInformation getContact() {
        JsonObject contact = json.has("contact") ? json.getAsJsonObject("contact") : new JsonObject();
        return key -> Optional.ofNullable(contact.get(key)).map(JsonElement::getAsString);
    }
}
