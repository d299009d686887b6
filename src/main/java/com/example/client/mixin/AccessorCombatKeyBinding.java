package com.example.client.mixin;

import net.minecraft.class_304;
import net.minecraft.class_3675;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** A key binding's queued presses and bound key. */
@Mixin(class_304.class)
public interface AccessorCombatKeyBinding {
    @Accessor("field_1661")
    int anubis$timesPressed();

    @Accessor("field_1655")
    class_3675.class_306 anubis$boundKey();
}
