/*
 * Each tick, onTick runs eat, which starts, keeps or stops a meal, and then lets the shared
 * SlotReturn hand the hotbar slot back once eating is false. eat ends the meal through stop
 * whenever client state, the totem module, a melee action or busy hands say so. Otherwise
 * findBestSlot scores every edible hotbar stack and the offhand, and the module either uses the
 * offhand directly or switches through SlotReturn.take before holding the use key. The eating flag
 * is shared by eat, stop, onDisable and the static isEating, and stop touches the use key only
 * when that flag was set.
 */
package net.valnenia.client.module.impl.misc;

import java.util.Set;

import net.valnenia.client.event.EventHandler;
import net.valnenia.client.event.EventPriority;
import net.valnenia.client.event.impl.TickEvent;
import net.valnenia.client.module.ClientModule;
import net.valnenia.client.module.CombatMacroLock;
import net.valnenia.client.module.ModuleCategory;
import net.valnenia.client.module.impl.combat.AutoInvTotemModule;
import net.valnenia.client.module.impl.combat.crystal.Crystals;
import net.valnenia.client.module.impl.combat.melee.MeleeAttacks;
import net.valnenia.client.module.impl.combat.melee.SlotReturn;
import net.valnenia.client.module.setting.NumberSetting;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_4174;
import net.minecraft.class_746;
import net.minecraft.class_9334;

/**
 * Eats the best hotbar (or offhand) food once hunger or health drops below the configured
 * thresholds, then returns to the previous hotbar slot once eating finishes.
 */
@Environment(EnvType.CLIENT)
public final class AutoEatModule extends ClientModule {

    /**
     * foodOf rejects these items before their food component is read, so they are never scored or
     * eaten.
     */
    private static final Set<class_1792> NEVER_EAT = Set.of(
            class_1802.field_8511, class_1802.field_8680, class_1802.field_8635,
            class_1802.field_8323, class_1802.field_8726, class_1802.field_8233,
            class_1802.field_8766, class_1802.field_8367);

    /** Sentinel meaning nothing edible is available anywhere. */
    private static final int NOT_FOUND = -1;

    /** Sentinel meaning the best food is already in the offhand, which needs no hotbar switch. */
    private static final int OFFHAND_SLOT = -2;

    /** Weight added to always-edible food when health is the reason to eat. */
    private static final float HEALING_BONUS = 100f;

    /**
     * Holds the last constructed module and is read by the static isEating; it stays null until a
     * module is built.
     */
    private static AutoEatModule instance;
    private final NumberSetting hunger;
    private final NumberSetting health;
    private final SlotReturn slots = new SlotReturn(this);
    /**
     * Set when a meal is started or wanted and cleared only in stop; it gates the slot return in
     * onTick and whether stop touches the use key.
     */
    private boolean eating;

    public AutoEatModule() {
        super("auto-eat", "Auto Eat", "Eats hotbar or offhand food once hunger or health drops too low.", ModuleCategory.MISC);
        hunger = addSetting("hunger", new NumberSetting("Hunger", 16f, 0f, 20f).step(1f));
        health = addSetting("health", new NumberSetting("Health", 10f, 0f, 20f).step(1f));
        instance = this;
    }

    @Override
    protected void onDisable() {
        class_310 mc = class_310.method_1551();
        // Releases the use key before SlotReturn drops its slot state, so disabling mid-meal
        // resets both input and the hotbar.
        stop(mc);
        slots.drop(mc, true);
    }

    /** True while this module is enabled and mid-meal. */
    public static boolean isEating() {
        AutoEatModule module = instance;
        return module != null && module.isEnabled() && module.eating;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onTick(TickEvent event) {
        class_310 mc = class_310.method_1551();
        eat(mc);
        // Hand the hotbar slot back only while no meal is in progress.
        if (!eating) {
            slots.tick(mc, true);
        }
    }

    /** Starts, keeps or stops a meal for this tick. */
    private void eat(class_310 mc) {
        class_746 player = mc.field_1724;
        // A missing player, field_1687 or field_1761, a non-null field_1755, or the totem module
        // wanting the hotbar ends the meal; stop does nothing when no meal was running.
        if (player == null || mc.field_1687 == null || mc.field_1761 == null || mc.field_1755 != null
                || AutoInvTotemModule.wantsHotbar()) {
            stop(mc);
            return;
        }
        // Already eating something whose food component is set: keep holding use until it finishes.
        if (player.method_6115() && player.method_6030().method_57826(class_9334.field_50075)) {
            // The key is pressed again only when this module started the meal, so food used from
            // another source is left alone; either way no new slot is picked mid-use.
            if (eating) mc.field_1690.field_1904.method_23481(true);
            return;
        }
        if (!shouldEat(player)) {
            stop(mc);
            return;
        }
        int slot = findBestSlot(player);
        // NOT_FOUND, a melee action already this tick or busy hands end the meal instead of
        // waiting.
        if (slot == NOT_FOUND || MeleeAttacks.actedThisTick(player) || !MeleeAttacks.handsFree(mc, player)) {
            stop(mc);
            return;
        }
        if (CombatMacroLock.heldByOther(this)) {
            // Another combat macro holds the lock: mark the meal as wanted without touching input.
            eating = true;
            return;
        }
        // The offhand is used directly and the tick is claimed for MeleeAttacks; a hotbar slot
        // goes through SlotReturn.take instead, and a refused switch ends the meal.
        if (slot == OFFHAND_SLOT) {
            mc.field_1761.method_2919(player, class_1268.field_5810);
            MeleeAttacks.claimTick(mc);
        } else if (!slots.take(player, slot)) {
            stop(mc);
            return;
        }
        // Both successful paths reach here, so eating is set and the use key is held on the same
        // tick as the switch or the offhand use.
        eating = true;
        MeleeAttacks.takeAttackClicks(mc);
        mc.field_1690.field_1904.method_23481(true);
    }

    private boolean hungry(class_746 player) {
        // The threshold is inclusive: at the default 16, a food level of exactly 16 already counts
        // as hungry.
        return player.method_7344().method_7586() <= hunger.getInt();
    }

    private boolean shouldEat(class_746 player) {
        // A Health setting of 0 turns the health trigger off; otherwise the comparison is
        // inclusive, like hunger.
        boolean hurt = health.getInt() > 0 && player.method_6032() <= health.getInt();
        return hungry(player) || hurt;
    }

    /**
     * The best food to eat, as a hotbar slot index or {@link #OFFHAND_SLOT}, scored by nutrition and
     * saturation, with a bonus for always-edible food when health is the reason.
     */
    private int findBestSlot(class_746 player) {
        // heal is true only when hunger alone would not trigger a meal, so the healing bonus
        // applies only when health is the sole reason.
        boolean heal = !hungry(player);
        class_1661 inv = player.method_31548();
        int best = NOT_FOUND;
        // Starting at -1 lets the first edible slot win; later slots need a strictly higher score,
        // so ties keep the lowest slot index.
        float bestScore = -1f;
        for (int slot = 0; slot < 9; slot++) {
            class_4174 food = foodOf(player, inv.method_5438(slot));
            if (food == null) {
                continue;
            }
            float score = score(food, heal);
            if (score > bestScore) {
                bestScore = score;
                best = slot;
            }
        }
        class_4174 offhand = foodOf(player, player.method_6079());
        // The offhand must also strictly beat the best hotbar score, so a tie keeps the hotbar
        // slot; with no edible hotbar food, bestScore is still -1 and any edible offhand wins.
        if (offhand != null && score(offhand, heal) > bestScore) {
            best = OFFHAND_SLOT;
        }
        return best;
    }

    private static float score(class_4174 food, boolean heal) {
        // Example: comp_2491 of 6 plus comp_2492 of 7.2 scores 13.2; with heal set and comp_2493
        // true it becomes 113.2, above any unflagged food whose sum stays under 100.
        float score = food.comp_2491() + food.comp_2492();
        return heal && food.comp_2493() ? score + HEALING_BONUS : score;
    }

    /** The food component of a stack we would actually eat, or null if it is not edible right now. */
    private static class_4174 foodOf(class_746 player, class_1799 stack) {
        // Empty stacks, NEVER_EAT items and stacks flagged by method_7357().method_7904 are
        // rejected before the component is read.
        if (stack.method_7960() || NEVER_EAT.contains(stack.method_7909())
                || player.method_7357().method_7904(stack)) {
            return null;
        }
        class_4174 food = stack.method_58694(class_9334.field_50075);
        // comp_2493 is passed to method_7332, so whether a stack counts as edible depends on the
        // player as well as on the item.
        return food != null && player.method_7332(food.comp_2493()) ? food : null;
    }

    private void stop(class_310 mc) {
        if (eating) {
            eating = false;
            // Rather than a plain release, the key is set to whether Crystals reports it
            // physically down, so a use key the user is holding stays pressed.
            mc.field_1690.field_1904.method_23481(Crystals.isPhysicallyDown(mc, mc.field_1690.field_1904));
        }
    }
}
