/*
 * Scenarios for the helpers the combat macros share, started by MeleeRulesTest through the
 * launcher. Each one builds a fresh world with CombatTries.world(). It then calls SlotReturn or
 * MeleeAttacks directly, advancing game ticks with CombatTries.tick, and checks the state between
 * steps with a message for each check. The order of calls matters: several checks depend on
 * whether a game tick has passed since the previous step.
 */
package net.valnenia.client.module.impl.combat;

import static net.valnenia.client.Tries.check;
import static net.valnenia.client.module.impl.combat.CombatTries.click;
import static net.valnenia.client.module.impl.combat.CombatTries.tick;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_746;
import net.valnenia.client.module.ClientModule;
import net.valnenia.client.module.ModuleCategory;
import net.valnenia.client.module.impl.combat.melee.MeleeAttacks;
import net.valnenia.client.module.impl.combat.melee.SlotReturn;
import org.lwjgl.glfw.GLFW;

/** The rules the combat macros rest on: the hotbar swap and its lock, this tick's action, shields, lines. */
public final class MeleeRulesTries {
    private MeleeRulesTries() {}

    /** A swap returns to the slot before the first take, a tick later; another macro is refused meanwhile; a slot the user picked stays. */
    public static void slotReturn() {
        CombatTries.world();
        class_310 mc = class_310.method_1551();
        class_746 me = mc.field_1724;
        ClientModule a = module("a"), b = module("b");
        // Each SlotReturn belongs to its own enabled module. While first holds the hotbar, second
        // is refused, as the checks below expect.
        SlotReturn first = new SlotReturn(a), second = new SlotReturn(b);
        // Two takes in a row move the selection to the latest slot, 6, but keep slot 0 (held after
        // world()) as the slot to return to.
        check(first.take(me, 4) && first.take(me, 6) && me.method_31548().method_67532() == 6, "take refused");
        // Called in the same game tick as the take, tick does not switch back yet.
        first.tick(mc, true);
        check(me.method_31548().method_67532() == 6, "went back within the tick");
        check(!second.take(me, 2) && me.method_31548().method_67532() == 6, "another macro took the held hotbar");
        // After one game tick the same call returns to slot 0 and releases the lock, so second can
        // take.
        tick(1);
        first.tick(mc, true);
        check(me.method_31548().method_67532() == 0, "not back to the first slot: " + me.method_31548().method_67532());
        check(second.take(me, 3), "lock not released");
        // The user picks slot 7 while second holds the hotbar. drop must leave that choice in
        // place instead of restoring an earlier slot.
        me.method_31548().method_61496(7);
        second.drop(mc, true);
        check(me.method_31548().method_67532() == 7, "the user's slot was undone");
        // Second takes again, then its module is switched off. The lock of a disabled module must
        // no longer block first.
        second.take(me, 2);
        b.setEnabled(false);
        check(first.take(me, 5), "a switched-off module still holds the lock");
    }

    /** An attack or a claim marks this tick only; clicks queued and taken. */
    public static void thisTick() {
        CombatTries.world();
        class_310 mc = class_310.method_1551();
        class_746 me = mc.field_1724;
        class_1309 target = CombatTries.target(0, 0, 2.0);
        tick(5);
        check(!MeleeAttacks.actedThisTick(me), "acted before anything");
        // claimTick marks the current tick as used without any attack, and the mark is gone after
        // the next tick.
        MeleeAttacks.claimTick(mc);
        check(MeleeAttacks.actedThisTick(me), "claim not seen");
        tick(1);
        check(!MeleeAttacks.actedThisTick(me), "claim outlived its tick");
        // attack reports success and marks the tick in the same way as a claim.
        check(MeleeAttacks.attack(mc, new class_3966(target, target.method_73189())) && MeleeAttacks.actedThisTick(me), "attack not seen");
        tick(1);
        check(!MeleeAttacks.actedThisTick(me) && !MeleeAttacks.clickPending(mc), "attack outlived its tick");
        // The click presses and releases the left button. The press stays queued until
        // takeAttackClicks consumes it.
        click(0);
        check(MeleeAttacks.clickPending(mc), "queued click not seen");
        MeleeAttacks.takeAttackClicks(mc);
        check(!MeleeAttacks.clickPending(mc), "click not taken");
        check(!MeleeAttacks.rightClickComing(mc), "use coming with no use key");
        // Holding the use button alone makes rightClickComing true. The button is released
        // afterwards so the press does not stay held.
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS);
        check(MeleeAttacks.rightClickComing(mc), "queued use not seen");
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE);
    }

    /** A raised shield blocks only facing the attacker, an axe hit keeps it down five seconds; solid boxes cut lines. */
    public static void shieldsAndLines() {
        CombatTries.world();
        class_310 mc = class_310.method_1551();
        class_746 me = mc.field_1724;
        class_1309 target = CombatTries.target(0, 0, 2.0);
        // The item is held in the main hand but not in use, so it must not block.
        target.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8255));
        check(!MeleeAttacks.shieldBlocks(target, me), "a lowered shield blocks");
        // Starting to use the main-hand item raises it.
        target.method_6019(class_1268.field_5808);
        // The attacker is at the origin and the target at z = 2, so yaw 180 turns the target
        // toward -z to face the attacker, and yaw 0 turns it away.
        target.field_6031 = 180.0f;
        check(MeleeAttacks.shieldBlocks(target, me), "a raised shield facing the attacker does not block");
        target.field_6031 = 0.0f;
        check(!MeleeAttacks.shieldBlocks(target, me), "a shield facing away blocks");
        // After the break is noted, it must still count after 99 ticks and clear on the 100th,
        // which is five seconds at 20 ticks a second.
        MeleeAttacks.noteShieldBroken(target);
        tick(99);
        check(MeleeAttacks.shieldBroken(target), "shield back up too soon");
        tick(1);
        check(!MeleeAttacks.shieldBroken(target), "shield down for good");
        // The line runs 3 blocks along +z from the eye. The box added next spans x -1..1, y 0..3
        // and z 1..1.2, across its path.
        class_243 eye = me.method_33571(), ahead = eye.method_1031(0, 0, 3);
        check(MeleeAttacks.lineIsClear(me, eye, ahead), "open air blocks");
        mc.field_1687.solids.add(new class_238(-1, 0, 1, 1, 3, 1.2));
        check(!MeleeAttacks.lineIsClear(me, eye, ahead), "a wall does not block");
    }

    /**
     * An anonymous module whose first two constructor arguments are the given string. It is
     * enabled at once, because the lock checks rely on switching one off later.
     */
    private static ClientModule module(String id) {
        ClientModule module = new ClientModule(id, id, "test", ModuleCategory.COMBAT) {};
        module.setEnabled(true);
        return module;
    }
}
