package com.example.client.mixin;

import net.minecraft.class_500;
import org.spongepowered.asm.mixin.Mixin;

/**
 * Gives the multiplayer screen its {@code anubis$overlay} field: an overlay object (no-arg {@code render()} and
 * {@code takesPointer()}) that the custom server list draws over itself and lets take the mouse. Nothing in this
 * code sets one yet, so the field stays null and the list runs without an overlay.
 */
@Mixin(class_500.class)
public abstract class MixinMultiplayerScreen {
    private Object anubis$overlay;
}
