// Stand-in for the game's SpecialModelRenderer: a special item model, its unbaked form and the baking context.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public interface class_10515<T> {
    /** Unbaked: the model as read from its item model file. */
    interface class_10516 {
        /** The codec it was read with. */
        MapCodec<? extends class_10516> method_65696();

        /** bake: the renderer, or null when it cannot be made */
        class_10515<?> method_65698(class_11695 context);
    }

    /** BakingContext: the loaded entity models. */
    record class_11695(class_5599 comp_3391) {
    }
}
