package com.example.client.mixin;

import net.minecraft.class_743;
import net.minecraft.class_744;
import net.valnenia.client.util.pvp.InputControl;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets InputControl override the movement keys once they are read. */
@Mixin(class_743.class)
public abstract class MixinKeyboardInput {
    @Inject(method = "method_3129", at = @At("TAIL"))
    private void anubis$afterKeys(CallbackInfo ci) {
        class_744 input = (class_744) (Object) this;
        input.field_54155 = InputControl.apply(input.field_54155);
    }
}
