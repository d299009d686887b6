package net.valnenia.client.module.setting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * One named value of a module or theme, stored in JSON under its id. The constructor must not read the
 * subclass value (its fields are not set yet); the shipped default is captured when the id is given
 * (ClientModule.addSetting), or else before the first load or change.
 */
@Environment(EnvType.CLIENT)
public abstract class Setting {
    private final String name;
    private String id;
    private JsonElement defaultValue;
    private boolean privateValue;
    private BooleanSupplier visible = () -> true;
    private Runnable changeListener;

    protected Setting(String name) {
        this.name = name;
    }

    public String name() { return name; }

    /** The storage key; without one given, the name in lower case with dashes, e.g. "Toggle Key" gives "toggle-key". */
    public String id() {
        if (id == null) id = name.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
        return id;
    }

    /** Gives the storage key and captures the current value as the default. */
    public Setting id(String id) {
        this.id = id;
        captureDefault();
        return this;
    }

    /** Private values stay in local files and profiles but are left out of exports and share codes. */
    public Setting privateValue() {
        privateValue = true;
        return this;
    }

    public boolean isPrivate() { return privateValue; }

    /** The GUI shows the setting only while this is true. */
    public Setting visibleWhen(BooleanSupplier condition) {
        visible = condition;
        return this;
    }

    public boolean isVisible() { return visible.getAsBoolean(); }

    /** Run after each real change of the value (one listener; ClientModule.addSetting sets it). */
    public void onChange(Runnable listener) { changeListener = listener; }

    protected void notifyChanged() {
        if (changeListener != null) changeListener.run();
    }

    /** Takes the current value as the default, unless one was taken already. Setters call it before changing. */
    protected void captureDefault() {
        if (defaultValue == null) defaultValue = serialize();
    }

    public boolean isDefault() {
        captureDefault();
        return sameValue(defaultValue, serialize());
    }

    public void resetToDefault() {
        captureDefault();
        deserialize(defaultValue);
    }

    public abstract JsonElement serialize();

    protected abstract void deserializeValue(JsonElement element);

    /** Loads a stored value; values the setting can't take are ignored. Notifies if the value changed. */
    public final void deserialize(JsonElement element) {
        captureDefault();
        JsonElement before = serialize();
        deserializeValue(element);
        if (!sameValue(before, serialize())) notifyChanged();
    }

    /** A shorter stored form of {@code value}; the same by default. */
    public JsonElement compact(JsonElement value) {
        return value;
    }

    /** Deep JSON equality; numbers are compared at float precision, so 0.85f equals a parsed "0.85". */
    public static boolean sameValue(JsonElement a, JsonElement b) {
        if (a == null || a.isJsonNull()) return b == null || b.isJsonNull();
        if (b == null || b.isJsonNull()) return false;
        if (a.isJsonPrimitive() && b.isJsonPrimitive()) {
            JsonPrimitive pa = a.getAsJsonPrimitive(), pb = b.getAsJsonPrimitive();
            if (pa.isNumber() && pb.isNumber()) return Float.compare(pa.getAsFloat(), pb.getAsFloat()) == 0;
            return pa.equals(pb);
        }
        if (a.isJsonObject() && b.isJsonObject()) {
            JsonObject oa = a.getAsJsonObject(), ob = b.getAsJsonObject();
            if (oa.size() != ob.size()) return false;
            for (Map.Entry<String, JsonElement> e : oa.entrySet()) {
                if (!ob.has(e.getKey()) || !sameValue(e.getValue(), ob.get(e.getKey()))) return false;
            }
            return true;
        }
        if (a.isJsonArray() && b.isJsonArray()) {
            JsonArray aa = a.getAsJsonArray(), ab = b.getAsJsonArray();
            if (aa.size() != ab.size()) return false;
            for (int i = 0; i < aa.size(); i++) {
                if (!sameValue(aa.get(i), ab.get(i))) return false;
            }
            return true;
        }
        return false;
    }
}
