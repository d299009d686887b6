package com.example.client.mixin;

import net.minecraft.class_310;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The client's item-use delay (ticks until a held use key acts again). */
@Mixin(class_310.class)
public interface AccessorCombatMinecraft {
    @Accessor("field_1752")
    int anubis$rightClickDelay();

    @Accessor("field_1752")
    void anubis$setRightClickDelay(int delay);
}
