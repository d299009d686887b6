package net.valnenia.client.module.impl.combat.melee;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import com.example.client.mixin.AccessorCombatKeyBinding;
import com.example.client.mixin.AccessorCombatMinecraft;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_12125;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_746;
import net.minecraft.class_9334;

/** Melee helpers shared by the combat macros, read from the game state. */
@Environment(EnvType.CLIENT)
public final class MeleeAttacks {
    /** An axe hit disables a shield for five seconds. */
    private static final int SHIELD_DOWN_TICKS = 100;
    private static final double LINE_STEP = 0.1;

    private static final Map<class_1309, Integer> shieldDownUntil = new WeakHashMap<>();
    private static class_746 claimedBy;
    private static int claimedAge;

    private MeleeAttacks() {
    }

    /** Attack charge 0..1. */
    public static float charge(class_746 player) {
        return player.method_7261(0.5f);
    }

    /** The nearest entity along the look, within the held spear's reach (else the player's), that the filter takes. */
    public static class_1297 stabTarget(class_746 player, Predicate<class_1297> filter) {
        class_12125 spear = player.method_6047().method_58694(class_9334.field_63631);
        double reach = spear != null ? spear.reach : player.method_55755();
        class_243 eye = player.method_33571();
        class_243 look = player.method_5828(1.0f).method_1021(reach);
        class_243 end = eye.method_1019(look);
        class_1297 best = null;
        double nearest = Double.MAX_VALUE;
        for (class_1297 entity : player.method_73183().method_8335(player, player.method_5829().method_18804(look).method_1014(1.0))) {
            Optional<class_243> at = entity.method_5829().method_1014(entity.method_5871()).method_992(eye, end);
            if (at.isPresent() && filter.test(entity) && eye.method_1022(at.get()) < nearest
                    && lineIsClear(player, eye, at.get())) {
                nearest = eye.method_1022(at.get());
                best = entity;
            }
        }
        return best;
    }

    /** The target holds a shield up and faces the attacker. */
    public static boolean shieldBlocks(class_1309 target, class_746 attacker) {
        if (!target.method_6115() || !target.method_6030().method_31574(class_1802.field_8255)) {
            return false;
        }
        class_243 look = target.method_5828(1.0f);
        class_243 toAttacker = attacker.method_73189().method_1020(target.method_73189());
        return look.field_1352 * toAttacker.field_1352 + look.field_1350 * toAttacker.field_1350 > 0.0;
    }

    public static boolean shieldBroken(class_1309 target) {
        Integer until = shieldDownUntil.get(target);
        return until != null && target.field_6012 < until;
    }

    public static void noteShieldBroken(class_1309 target) {
        shieldDownUntil.put(target, target.field_6012 + SHIELD_DOWN_TICKS);
    }

    /** The stack's attack damage on top of the base 1.0. */
    public static double attackDamage(class_1799 stack) {
        return stack.method_7960() ? 0.0 : stack.method_7909().attackDamage;
    }

    /** A hit now would be critical: full charge, falling, not on ground, in water, riding or sprinting. */
    public static boolean wouldCrit(class_746 player, class_1309 target) {
        return charge(player) > 0.9f && player.field_6017 > 0.0 && !player.method_24828()
                && !player.method_5799() && !player.method_5765() && !player.method_5624();
    }

    /** In a world, no screen open, alive and not a spectator. */
    public static boolean canAct(class_310 mc) {
        return mc.field_1687 != null && mc.field_1724 != null && mc.field_1761 != null && mc.field_1755 == null
                && mc.field_1724.method_6032() > 0.0f && !mc.field_1761.method_2928();
    }

    /** The player attacked or stabbed since its last tick, or a macro claimed this tick. */
    public static boolean actedThisTick(class_746 player) {
        return (claimedBy == player && claimedAge == player.field_6012) || player.method_7261(0.0f) <= 0.0f;
    }

    /** An attack click is queued and not yet handled. */
    public static boolean clickPending(class_310 mc) {
        return ((AccessorCombatKeyBinding) mc.field_1690.field_1886).anubis$timesPressed() > 0;
    }

    /** The use key acts this tick: a queued click, or held with the use delay running out. */
    public static boolean rightClickComing(class_310 mc) {
        class_304 use = mc.field_1690.field_1904;
        return ((AccessorCombatKeyBinding) use).anubis$timesPressed() > 0
                || (use.method_1434() && ((AccessorCombatMinecraft) mc).anubis$rightClickDelay() <= 1);
    }

    /** Not using an item. */
    public static boolean handsFree(class_310 mc, class_746 player) {
        return !player.method_6115();
    }

    public static class_3966 crosshairHit(class_310 mc) {
        return mc.field_1765 instanceof class_3966 hit ? hit : null;
    }

    /** A living entity other than the player, still alive. */
    public static boolean isEnemy(class_746 me, class_1297 entity) {
        return entity != me && entity instanceof class_1309 living && living.method_6032() > 0.0f;
    }

    /** Attacks the entity through the interaction manager and swings; false if it could not. */
    public static boolean attack(class_310 mc, class_3966 hit) {
        if (mc.field_1724 == null || mc.field_1761 == null || !isEnemy(mc.field_1724, hit.method_17782())) {
            return false;
        }
        mc.field_1761.method_2918(mc.field_1724, hit.method_17782());
        mc.field_1724.method_6104(class_1268.field_5808);
        return true;
    }

    /** Marks this tick as used by a macro. */
    public static void claimTick(class_310 mc) {
        claimedBy = mc.field_1724;
        claimedAge = mc.field_1724 != null ? mc.field_1724.field_6012 : 0;
    }

    /** No solid block along the segment. */
    public static boolean lineIsClear(class_746 player, class_243 from, class_243 to) {
        double length = from.method_1022(to);
        int steps = Math.max(1, (int) Math.ceil(length / LINE_STEP));
        for (int i = 0; i <= steps; i++) {
            class_243 p = from.method_1019(to.method_1020(from).method_1021(i / (double) steps));
            if (!player.method_73183().method_8587(player, new class_238(p.field_1352, p.field_1351, p.field_1350,
                    p.field_1352, p.field_1351, p.field_1350).method_1014(0.01))) {
                return false;
            }
        }
        return true;
    }

    /** Drops queued attack clicks. */
    public static void takeAttackClicks(class_310 mc) {
        while (mc.field_1690.field_1886.method_1436()) {
        }
    }
}
