package net.valnenia.client.module.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** A float in [min, max], snapped to the step when one is given; stored as a JSON number. */
@Environment(EnvType.CLIENT)
public final class NumberSetting extends Setting {
    private final float min;
    private final float max;
    private float step;
    private float value;

    public NumberSetting(String name, float value, float min, float max) {
        super(name);
        this.min = min;
        this.max = max;
        this.value = value;
    }

    /** Sets the step (0 = none) and snaps the current value to it. */
    public NumberSetting step(float step) {
        this.step = step;
        value = fit(value);
        return this;
    }

    public float get() { return value; }

    public int getInt() { return Math.round(value); }

    public void set(float newValue) {
        float next = fit(newValue);
        if (next == value || Float.isNaN(next)) return;
        captureDefault();
        value = next;
        notifyChanged();
    }

    private float fit(float v) {
        if (step > 0) v = min + Math.round((v - min) / step) * step;
        return Math.max(min, Math.min(max, v));
    }

    @Override public JsonElement serialize() {
        return new JsonPrimitive(value);
    }

    @Override protected void deserializeValue(JsonElement element) {
        if (element == null || !element.isJsonPrimitive()) return;
        try {
            float v = element.getAsFloat();
            if (!Float.isNaN(v)) value = fit(v);
        } catch (RuntimeException ignored) {}
    }
}
