package com.example.client.mixin;

import net.minecraft.class_12125;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_636;
import net.minecraft.class_746;
import net.valnenia.client.module.ModuleRegistry;
import net.valnenia.client.module.impl.combat.MaceModule;
import net.valnenia.client.module.impl.combat.WTapRecodeModule;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Calls the melee hooks of W Tap and Mace, when they are on, around attacks and spear stabs. */
@Mixin(class_636.class)
public abstract class MixinMeleeHooks {
    @Inject(method = "method_2918", at = @At("HEAD"))
    private void anubis$beforeAttack(class_1657 player, class_1297 target, CallbackInfo ci) {
        WTapRecodeModule wTap = ModuleRegistry.get(WTapRecodeModule.class);
        if (wTap != null && wTap.isEnabled()) {
            wTap.beforeAttack(player, target);
        }
        MaceModule mace = ModuleRegistry.get(MaceModule.class);
        if (mace != null && mace.isEnabled() && player instanceof class_746 self) {
            mace.beforeAttack(self, target);
        }
    }

    @Inject(method = "method_2918", at = @At("TAIL"))
    private void anubis$afterAttack(class_1657 player, class_1297 target, CallbackInfo ci) {
        WTapRecodeModule wTap = ModuleRegistry.get(WTapRecodeModule.class);
        if (wTap != null && wTap.isEnabled()) {
            wTap.afterAttack();
        }
    }

    @Inject(method = "method_75407", at = @At("TAIL"))
    private void anubis$afterStab(class_12125 weapon, CallbackInfo ci) {
        WTapRecodeModule wTap = ModuleRegistry.get(WTapRecodeModule.class);
        if (wTap != null && wTap.isEnabled()) {
            wTap.afterStab();
        }
    }
}
