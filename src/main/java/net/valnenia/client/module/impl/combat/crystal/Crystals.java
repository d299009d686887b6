package net.valnenia.client.module.impl.combat.crystal;

import com.example.client.mixin.AccessorCombatKeyBinding;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

/** Crystal helpers; here only the physical key state. */
@Environment(EnvType.CLIENT)
public final class Crystals {
    private Crystals() {
    }

    /** Whether the key or mouse button bound to the binding is physically held in the game window. */
    public static boolean isPhysicallyDown(class_310 mc, class_304 key) {
        class_3675.class_306 bound = ((AccessorCombatKeyBinding) key).anubis$boundKey();
        long window = mc.method_22683().method_4490();
        if (bound.method_1442() == class_3675.class_307.field_1672) {
            return GLFW.glfwGetMouseButton(window, bound.method_1444()) == GLFW.GLFW_PRESS;
        }
        return class_3675.method_15987(window, bound.method_1444());
    }
}
