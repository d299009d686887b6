/*
 * Holds one choice out of a list of mode names, tracked both as the string and its index so
 * cycling needs no search. The list can be replaced at run time, keeping the choice when it is
 * still present.
 */
package net.valnenia.client.module.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ModeSetting extends Setting {
    private List<String> modes;

    private int selectedIndex;
    private String selected;

    public ModeSetting(String name, String defaultMode, String... modes) {
        super(name);
        // At least one mode is required, since the constructor selects index 0 when defaultMode is
        // absent and an empty list cannot supply it.
        this.modes = List.copyOf(Arrays.asList(modes));
        select(Math.max(0, this.modes.indexOf(defaultMode)));
    }

    public String get() { return selected; }

    /**
     * selected always comes from modes, which List.copyOf keeps free of nulls, so equals() is
     * never called on null.
     */
    public boolean is(String mode) { return selected == mode || selected.equals(mode); }

    public void set(String mode) {
        int idx = modes.indexOf(mode);
        // Unknown names and the current choice are ignored, so no notification fires.
        if (idx < 0 || idx == selectedIndex) return;
        select(idx);
        notifyChanged();
    }

    public String value() { return get(); }

    public List<String> modes() { return modes; }

    public void setModes(List<String> next) {
        if (next.isEmpty() || next.equals(modes)) return;
        modes = List.copyOf(next);
        int idx = modes.indexOf(selected);
        // If the selection survives, only its index is moved and listeners are not told, as the
        // visible value is unchanged.
        if (idx >= 0) selectedIndex = idx;
        else { select(0); notifyChanged(); }
    }

    public void next() {
        if (modes.size() < 2) return;
        // Wraps around: with three modes, index 2 goes to 0.
        select((selectedIndex + 1) % modes.size());
        notifyChanged();
    }

    private void select(int index) {
        selectedIndex = index;
        selected = modes.get(index);
    }

    @Override public JsonElement serialize() { return new JsonPrimitive(get()); }

    @Override protected void deserializeValue(JsonElement element) {
        if (element == null || !element.isJsonPrimitive()) return;
        try {
            int idx = modes.indexOf(element.getAsString());
            // Unknown names from JSON keep the current mode.
            if (idx >= 0) select(idx);
        } catch (RuntimeException ignored) {}
    }
}
