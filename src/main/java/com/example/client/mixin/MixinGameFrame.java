package com.example.client.mixin;

import net.minecraft.class_310;
import net.valnenia.client.imgui.ImGuiManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Draws the client's ImGui frame over the game's picture at the end of each frame. */
@Mixin(class_310.class)
public abstract class MixinGameFrame {
    @Inject(method = "method_1523", at = @At("TAIL"))
    private void anubis$imguiFrame(boolean tick, CallbackInfo ci) {
        ImGuiManager.getInstance().frame();
    }
}
