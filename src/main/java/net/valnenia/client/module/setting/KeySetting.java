/*
 * Keeps a single key code, with -1 for no key, and stores it in JSON as a plain number.
 */
package net.valnenia.client.module.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import net.valnenia.client.input.ModuleKeybinds;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class KeySetting extends Setting {
    private int value;

    public KeySetting(String name, int glfwKey) {
        super(name);
        this.value = glfwKey;
    }

    public int value() { return value; }

    public void setValue(int glfwKey) {
        // setValue() accepts any int without checking it; only loading from JSON filters values.
        if (value == glfwKey) return;
        value = glfwKey;
        notifyChanged();
    }

    @Override public JsonElement serialize() {
        return new JsonPrimitive(value);
    }

    @Override protected void deserializeValue(JsonElement element) {
        if (element == null || !element.isJsonPrimitive()) return;
        try {
            // A non-numeric primitive makes getAsInt() throw, which is caught and leaves the key
            // unchanged.
            int key = element.getAsInt();
            // -1 means unbound
            if (key == -1 || ModuleKeybinds.isBindable(key)) {
                value = key;
            }
        } catch (RuntimeException ignored) {}
    }
}
