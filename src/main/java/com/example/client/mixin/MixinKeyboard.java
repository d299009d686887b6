package com.example.client.mixin;

import net.minecraft.class_309;
import net.valnenia.client.event.impl.KeyInputEvent;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Posts KeyInputEvent for every key event, before the game handles it. */
@Mixin(class_309.class)
public abstract class MixinKeyboard {
    @Inject(method = "method_1466", at = @At("HEAD"))
    private void anubis$onKey(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        KeyInputEvent.TYPE.post(new KeyInputEvent(key, action));
    }
}
