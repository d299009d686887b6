/*
 * Stores an on/off option in an ImBoolean and converts it to and from a JSON boolean. Writes made
 * through the holder returned by value() bypass set() and so send no notification.
 */
package net.valnenia.client.module.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import imgui.type.ImBoolean;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class BooleanSetting extends Setting {
    private final ImBoolean value;

    public BooleanSetting(String name, boolean value) {
        super(name);
        this.value = new ImBoolean(value);
    }

    public boolean get() { return value.get(); }

    public void set(boolean newValue) {
        // Setting the current value again returns early, so notifyChanged() fires only on a real
        // change.
        if (value.get() == newValue) return;
        value.set(newValue);
        notifyChanged();
    }

    public ImBoolean value() { return value; }

    @Override public JsonElement serialize() {
        return new JsonPrimitive(value.get());
    }

    @Override protected void deserializeValue(JsonElement element) {
        // Non-primitive or unparsable JSON leaves the current value as it was, and no change
        // notification is sent from here.
        if (element == null || !element.isJsonPrimitive()) return;
        try { value.set(element.getAsBoolean()); } catch (RuntimeException ignored) {}
    }
}
