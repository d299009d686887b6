package com.example.client.mixin;

import net.minecraft.class_761;
import net.valnenia.client.event.impl.Render3DEvent;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Posts Render3DEvent once the game has rendered the world. */
@Mixin(class_761.class)
public abstract class MixinWorldRenderer {
    @Inject(method = "method_22710", at = @At("TAIL"))
    private void anubis$render3d(float partialTick, CallbackInfo ci) {
        Render3DEvent.TYPE.post(new Render3DEvent(partialTick));
    }
}
