/*
 * Holds a colour as four floats in red, green, blue, alpha order, each in 0 to 1, and converts it
 * to and from a packed ARGB int, an uppercase hex string and several JSON forms. Callers may write
 * the array from value() directly; argb() notices such writes by comparing raw float bits against
 * the last packed state and repacks only then. serialize() writes an object with r, g, b and a,
 * while compact() can shrink stored object or array forms to an eight-digit hex string that
 * deserializeValue() also reads.
 */
package net.valnenia.client.module.setting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ColorSetting extends Setting {
    private final float[] value;

    /**
     * Cache for argb(): packed is valid for the raw bit patterns held in packedR to packedA.
     * Starting at zero is consistent because four 0.0f channels pack to 0.
     */
    private int packed;
    private int packedR, packedG, packedB, packedA;

    public ColorSetting(String name, int argb) {
        super(name);
        // Example: 0x80FF0000 gives {1, 0, 0, 128/255}; the unsigned shift keeps the alpha byte
        // positive.
        value = new float[]{
                ((argb >> 16) & 0xFF) / 255f,
                ((argb >> 8) & 0xFF) / 255f,
                (argb & 0xFF) / 255f,
                (argb >>> 24) / 255f
        };
    }

    public float[] value() { return value; }

    /**
     * Comparing through argb() means a value that rounds to the same int is treated as unchanged
     * and sends no notification.
     */
    public void setArgb(int argb) { if (argb() == argb) return; setFromArgb(argb); notifyChanged(); }

    public int argb() {
        int r = Float.floatToRawIntBits(value[0]);
        int g = Float.floatToRawIntBits(value[1]);
        int b = Float.floatToRawIntBits(value[2]);
        int a = Float.floatToRawIntBits(value[3]);
        if (r != packedR || g != packedG || b != packedB || a != packedA) {
            packed = pack();
            packedR = r; packedG = g; packedB = b; packedA = a;
        }
        return packed;
    }

    public int rgb() { return argb() & 0x00FFFFFF; }

    public int argbWithAlpha(int alpha) {
        // Alpha is clamped to 0..255 before shifting, so 300 becomes 255 and -5 becomes 0.
        return (clamp255(alpha) << 24) | (argb() & 0x00FFFFFF);
    }

    private int pack() { return pack(value[0], value[1], value[2], value[3]); }

    private static int pack(float red, float green, float blue, float alpha) {
        // Each channel is clamped and then rounded, so 0.5 becomes 128 and 1.2 becomes 255.
        int a = Math.round(clamp01(alpha) * 255);
        int r = Math.round(clamp01(red) * 255);
        int g = Math.round(clamp01(green) * 255);
        int b = Math.round(clamp01(blue) * 255);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override public JsonElement compact(JsonElement element) {
        try {
            if (element != null && element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                // Missing channels default to 0 and a missing alpha to 1, so {"r":1,"g":0.5}
                // becomes "FFFF8000".
                return new JsonPrimitive(hex(pack(
                        readFloat(object, "r", 0f),
                        readFloat(object, "g", 0f),
                        readFloat(object, "b", 0f),
                        readFloat(object, "a", 1f))));
            }
            // Arrays need at least three entries; a fourth is read as alpha, otherwise alpha is 1.
            if (element != null && element.isJsonArray() && element.getAsJsonArray().size() >= 3) {
                JsonArray array = element.getAsJsonArray();
                float alpha = array.size() > 3 ? array.get(3).getAsFloat() : 1f;
                return new JsonPrimitive(hex(pack(
                        array.get(0).getAsFloat(),
                        array.get(1).getAsFloat(),
                        array.get(2).getAsFloat(),
                        alpha)));
            }
        } catch (RuntimeException ignored) {}
        // Anything else, including values that fail to parse, comes back unchanged.
        return element;
    }

    public static String hex(int argb) {
        // Formats all 32 bits, so 0x80FF0000 becomes "80FF0000" with the sign bit shown in the
        // leading 8.
        return String.format("%08X", argb);
    }

    @Override public JsonElement serialize() {
        JsonObject object = new JsonObject();
        object.addProperty("r", clamp01(value[0]));
        object.addProperty("g", clamp01(value[1]));
        object.addProperty("b", clamp01(value[2]));
        object.addProperty("a", clamp01(value[3]));
        return object;
    }

    @Override protected void deserializeValue(JsonElement element) {
        if (element == null) return;
        try {
            // Object keys that are missing keep the current channel. If a later key fails to
            // parse, channels already read stay written.
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                value[0] = readFloat(object, "r", value[0]);
                value[1] = readFloat(object, "g", value[1]);
                value[2] = readFloat(object, "b", value[2]);
                value[3] = readFloat(object, "a", value[3]);
                clampValues();
            } else if (element.isJsonArray()) {
                JsonArray array = element.getAsJsonArray();
                // Only the first four entries are used and shorter arrays keep the remaining
                // channels, so a three-entry array leaves alpha as it was.
                for (int i = 0; i < Math.min(4, array.size()); i++) value[i] = clamp01(array.get(i).getAsFloat());
            } else if (element.isJsonPrimitive()) {
                JsonPrimitive primitive = element.getAsJsonPrimitive();
                if (primitive.isString()) setFromHex(primitive.getAsString());
                else if (primitive.isNumber()) setFromArgb(primitive.getAsInt());
            }
        } catch (RuntimeException ignored) {}
    }

    private void setFromHex(String raw) {
        String hex = raw.trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        // Six digits mean opaque: "#00FF00" becomes "FF00FF00". Other lengths are ignored, and bad
        // digits throw into the caller's catch.
        if (hex.length() == 6) hex = "FF" + hex;
        // Parsing as long lets values above 0x7FFFFFFF parse; the cast keeps the low 32 bits.
        if (hex.length() == 8) setFromArgb((int) Long.parseLong(hex, 16));
    }

    private void setFromArgb(int argb) {
        value[0] = ((argb >> 16) & 0xFF) / 255f;
        value[1] = ((argb >> 8) & 0xFF) / 255f;
        value[2] = (argb & 0xFF) / 255f;
        value[3] = (argb >>> 24) / 255f;
    }

    private void clampValues() {
        for (int i = 0; i < value.length; i++) value[i] = clamp01(value[i]);
    }

    private static float readFloat(JsonObject object, String name, float fallback) {
        return !object.has(name) ? fallback : clamp01(object.get(name).getAsFloat());
    }

    private static float clamp01(float v) {
        // NaN and both infinities map to 1 rather than to the nearest bound, so negative infinity
        // also becomes 1.
        return Float.isNaN(v) || Float.isInfinite(v) ? 1f : Math.max(0f, Math.min(1f, v));
    }

    private static int clamp255(int value) { return Math.max(0, Math.min(255, value)); }
}
