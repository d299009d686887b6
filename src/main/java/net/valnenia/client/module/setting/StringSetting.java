package net.valnenia.client.module.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** A line of text, never null; stored as a JSON string. */
@Environment(EnvType.CLIENT)
public final class StringSetting extends Setting {
    private String value;

    public StringSetting(String name, String value) {
        super(name);
        this.value = value == null ? "" : value;
    }

    public String get() { return value; }

    public void set(String newValue) {
        String next = newValue == null ? "" : newValue;
        if (next.equals(value)) return;
        captureDefault();
        value = next;
        notifyChanged();
    }

    @Override public JsonElement serialize() {
        return new JsonPrimitive(value);
    }

    @Override protected void deserializeValue(JsonElement element) {
        if (element == null || !element.isJsonPrimitive()) return;
        try { value = element.getAsString(); } catch (RuntimeException ignored) {}
    }
}
