package com.example.client.mixin;

import net.minecraft.class_312;
import net.valnenia.client.event.impl.MouseInputEvent;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Posts MouseInputEvent for every mouse button event, before the game handles it. */
@Mixin(class_312.class)
public abstract class MixinMouse {
    @Inject(method = "method_1601", at = @At("HEAD"))
    private void anubis$onMouseButton(long window, int button, int action, int mods, CallbackInfo ci) {
        MouseInputEvent.TYPE.post(new MouseInputEvent(button, action));
    }
}
