/*
 * Renders an item special model made from the model that class_836.method_32160 bakes for
 * class_2484.class_2486.field_11510. Unbaked supplies the codec and bakes the model, and this
 * renderer is only built when baking yields a model. Each render submits the base pass through
 * class_836.method_72958. When hasFoil is set, it submits a second pass of the same model under
 * class_12249.method_75997, inside the same translate and mirror that method_72175 uses to report
 * extents. stack() builds a class_1802.field_8575 stack whose components point at ID, so it
 * resolves to this model.
 */
package net.valnenia.client.gui;

import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10508;
import net.minecraft.class_10515;
import net.minecraft.class_11659;
import net.minecraft.class_11786;
import net.minecraft.class_12249;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2484;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_5598;
import net.minecraft.class_811;
import net.minecraft.class_836;
import net.minecraft.class_9334;

import org.joml.Vector3fc;

/**
 * A player-head special model that renders the player skull model and, when the
 * item is foiled, a second glint pass over the same model.
 */
@Environment(EnvType.CLIENT)
public final class GlintHeadRenderer implements class_10508 {

    /** The special-model id the registered model and the skull component share. */
    public static final class_2960 ID = class_2960.method_60655("anubis", "glint_head");

    /**
     * Shared by both render passes and the extents report. Unbaked only constructs with a model it
     * has already checked, so this is never null.
     */
    private final class_5598 model;

    private GlintHeadRenderer(class_5598 model) {
        this.model = model;
    }

    /**
     * A {@code minecraft:player_head} stack wired to {@link #ID} with the glint
     * override enabled.
     */
    public static class_1799 stack() {
        class_1799 stack = new class_1799(class_1802.field_8575);
        // field_54199 carries ID so the stack selects the model registered under it. field_49641
        // is set true on the same stack.
        stack.method_57379(class_9334.field_54199, ID);
        stack.method_57379(class_9334.field_49641, true);
        return stack;
    }

    @Override
    public void method_65699(class_811 mode, class_4587 pose, class_11659 submitNodeCollector,
            int lightCoords, int overlayCoords, boolean hasFoil, int outlineColor) {
        // Base pass: the skull model facing 180 degrees.
        class_836.method_72958(null, 180.0F, 0.0F, pose, submitNodeCollector, lightCoords, model,
                class_11786.field_62215, outlineColor, null);
        // Glint pass: the same model and angle under the glint render type.
        if (hasFoil) {
            // The push and pop bracket the glint pass so its translate and mirror don't leak into
            // the caller's pose.
            pose.method_22903();
            // Shifts by half a block in x and z, then mirrors x and y. This is the same transform
            // method_72175 reports, so the reported extents match the glint pass.
            pose.method_46416(0.5F, 0.0F, 0.5F);
            pose.method_22905(-1.0F, -1.0F, 1.0F);
            // A fresh state with field_61682 at 180, the same angle the base pass passes to
            // method_72958.
            class_5598.class_11652 state = new class_5598.class_11652();
            state.field_61682 = 180.0F;
            // This pass passes class_4608.field_21444 rather than the incoming overlayCoords, and
            // 0 and null where the base pass passes outlineColor.
            submitNodeCollector
                    .method_73529(1)
                    .method_73489(model, state, pose, class_12249.method_75997(),
                            lightCoords, class_4608.field_21444, 0, null);
            pose.method_22909();
        }
    }

    @Override
    public void method_72175(Consumer<Vector3fc> cursorOffsetConvertor) {
        // Reports the model's extents under the same transform as the glint pass.
        class_4587 pose = new class_4587();
        // Starts from a new identity pose, so nothing from a caller's render pose affects the
        // reported offsets.
        pose.method_46416(0.5F, 0.0F, 0.5F);
        pose.method_22905(-1.0F, -1.0F, 1.0F);
        model.method_63512().method_72152(pose, cursorOffsetConvertor);
    }

    /** Stateless: the model is baked from the context at {@link #method_65698}. */
    @Environment(EnvType.CLIENT)
    public record Unbaked() implements class_10515.class_10516 {

        /**
         * A unit codec: there are no fields, and decoding always yields this one instance.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        @Override
        public MapCodec<Unbaked> method_65696() {
            return MAP_CODEC;
        }

        @Override
        public class_10515<?> method_65698(class_10515.class_11695 context) {
            // Bakes the player skull model; no renderer without one.
            class_5598 model = class_836.method_32160(
                    context.comp_3391(), class_2484.class_2486.field_11510);
            // Returns null rather than a renderer when no model was baked.
            return model == null ? null : new GlintHeadRenderer(model);
        }
    }
}
