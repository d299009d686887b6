package com.example.client.mixin;

import net.minecraft.class_310;
import net.valnenia.client.event.Stage;
import net.valnenia.client.event.impl.TickEvent;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Posts TickEvent before (PRE) and after (POST) each client tick. */
@Mixin(class_310.class)
public abstract class MixinMinecraftClient {
    @Inject(method = "method_1574", at = @At("HEAD"))
    private void anubis$tickPre(CallbackInfo ci) {
        TickEvent.TYPE.post(new TickEvent(), Stage.PRE);
    }

    @Inject(method = "method_1574", at = @At("TAIL"))
    private void anubis$tickPost(CallbackInfo ci) {
        TickEvent.TYPE.post(new TickEvent(), Stage.POST);
    }
}
