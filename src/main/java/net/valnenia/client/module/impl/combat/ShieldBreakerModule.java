package net.valnenia.client.module.impl.combat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_1743;
import net.minecraft.class_1799;
import net.minecraft.class_746;
import net.valnenia.client.module.impl.combat.melee.MeleeAttacks;

/** The shield breaker's axe pick, used by the Mace smash assist. */
@Environment(EnvType.CLIENT)
public final class ShieldBreakerModule {
    private ShieldBreakerModule() {
    }

    /** The hotbar slot of the hardest-hitting axe that will not break on this hit, or -1. */
    public static int bestAxe(class_746 player) {
        class_1661 inventory = player.method_31548();
        int best = -1;
        double bestDamage = -1.0;
        for (int slot = 0; slot < class_1661.method_7368(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (stack.method_7909() instanceof class_1743 && !stack.method_63692()
                    && MeleeAttacks.attackDamage(stack) > bestDamage) {
                best = slot;
                bestDamage = MeleeAttacks.attackDamage(stack);
            }
        }
        return best;
    }
}
