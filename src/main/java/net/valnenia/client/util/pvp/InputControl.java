package net.valnenia.client.util.pvp;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10185;
import net.minecraft.class_310;
import net.minecraft.class_746;

/** Overrides the movement input for one tick (applied by the input mixin after the keys are read). */
@Environment(EnvType.CLIENT)
public final class InputControl {
    private static boolean release;
    private static boolean back;

    private InputControl() {
    }

    /** This tick, forward is let go; with sTap back is pressed instead. Sprint drops with it. */
    public static void releaseForward(boolean sTap) {
        release = true;
        back = sTap;
    }

    /** Stops sprinting now. */
    public static void dropSprint() {
        class_746 player = class_310.method_1551().field_1724;
        if (player != null) {
            player.method_5728(false);
        }
    }

    /** The input for this tick: as read, or with forward released once after releaseForward. */
    public static class_10185 apply(class_10185 input) {
        if (!release) {
            return input;
        }
        release = false;
        return new class_10185(false, input.comp_3160() || back, input.comp_3161(), input.comp_3162(),
                input.comp_3163(), input.comp_3164(), input.comp_3165());
    }
}
