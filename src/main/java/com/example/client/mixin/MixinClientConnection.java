package com.example.client.mixin;

import net.minecraft.class_2535;
import net.minecraft.class_2547;
import net.minecraft.class_2596;
import net.valnenia.client.event.impl.PacketAppliedEvent;
import net.valnenia.client.event.impl.PacketReceiveNettyEvent;
import net.valnenia.client.event.impl.PacketSendEvent;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Posts the packet events: sending (cancellable), receiving on the network thread, and applied by the game. */
@Mixin(class_2535.class)
public abstract class MixinClientConnection {
    @Inject(method = "method_10743", at = @At("HEAD"), cancellable = true)
    private void anubis$send(class_2596<?> packet, CallbackInfo ci) {
        if (PacketSendEvent.TYPE.post(new PacketSendEvent(packet)).isCancelled()) ci.cancel();
    }

    @Inject(method = "method_10770", at = @At("HEAD"))
    private void anubis$receive(class_2596<?> packet, CallbackInfo ci) {
        PacketReceiveNettyEvent.TYPE.post(new PacketReceiveNettyEvent(packet));
    }

    @Inject(method = "method_10759", at = @At("TAIL"))
    private static void anubis$applied(class_2596<?> packet, class_2547 listener, CallbackInfo ci) {
        PacketAppliedEvent.TYPE.post(new PacketAppliedEvent(packet));
    }
}
