// Stand-in for the game's SpecialModelTypes: the codecs of special item models by type id, and the item model
// lookup that draws with them.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;

public final class class_10518 {
    /** ID_MAPPER: special model type id to its codec (the game fills in its own; mods add theirs). */
    public static final Map<class_2960, MapCodec<? extends class_10515.class_10516>> ID_MAPPER = new HashMap<>();

    private class_10518() {}

    /**
     * Draws the stack in the GUI through its item model (the stack's item_model component, else the item's id):
     * a {@code minecraft:special} model from {@code assets/<ns>/items/<path>.json} is decoded, baked and rendered.
     * Says what was drawn: the model id and what it submitted, or the bare id where it has no special model.
     */
    static String draw(class_1799 stack) {
        class_2960 id = stack.method_58694(class_9334.field_54199);
        if (id == null) id = class_7923.field_41178.method_10221(stack.method_7909());
        try (InputStream in = class_10518.class.getResourceAsStream("/assets/" + id.method_12836() + "/items/" + id.method_12832() + ".json")) {
            if (in == null) return id.toString();
            JsonObject model = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("model");
            if (!model.get("type").getAsString().equals("minecraft:special")) return id.toString();
            JsonObject special = model.getAsJsonObject("model");
            String[] type = special.get("type").getAsString().split(":", 2);
            MapCodec<? extends class_10515.class_10516> codec = ID_MAPPER.get(class_2960.method_60655(type[0], type[1]));
            class_10515<?> renderer = codec == null ? null : codec.decode(special).method_65698(new class_10515.class_11695(new class_5599()));
            if (!(renderer instanceof class_10508 noData)) return id + ": missing model";
            class_11659 collector = new class_11659();
            noData.method_65699(class_811.field_4317, new class_4587(), collector, 0xF000F0, class_4608.field_21444,
                    Boolean.TRUE.equals(stack.method_58694(class_9334.field_49641)), 0);
            return id + ": " + String.join(", ", collector.submitted);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
