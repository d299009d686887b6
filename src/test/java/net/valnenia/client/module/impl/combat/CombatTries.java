package net.valnenia.client.module.impl.combat;

import static net.valnenia.client.Tries.check;
import static net.valnenia.client.Tries.shown;

import java.util.List;

import net.minecraft.class_10185;
import net.minecraft.class_12125;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1893;
import net.minecraft.class_238;
import net.minecraft.class_310;
import net.minecraft.class_4174;
import net.minecraft.class_5134;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import net.valnenia.client.module.ModuleRegistry;
import net.valnenia.client.module.impl.misc.AutoEatModule;
import net.valnenia.client.module.impl.misc.FastUseModule;
import net.valnenia.client.module.setting.ModeSetting;
import org.lwjgl.glfw.GLFW;

/**
 * Combat module tries, run by CombatTest through the launcher with the modules on in the saved config.
 * Each builds a flat world with the player at the origin looking along +z and plays input into the stand-in game.
 */
public final class CombatTries {
    static final class_1792 SWORD = new class_1792("sword").melee(6.0, 1.6);
    private static class_310 mc;
    private static class_746 me;

    private CombatTries() {}

    /** W Tap (Hold 2): a full-charge sprint hit lets go of forward for two ticks; a weak hit does not; S Tap presses back. */
    public static void wTap() {
        world();
        hotbar(0, new class_1799(SWORD));
        class_1309 target = target(0, 0, 2.5);
        key(GLFW.GLFW_KEY_W, GLFW.GLFW_PRESS);
        key(GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_PRESS);
        tick(15);
        check(me.method_5624(), "not sprinting before the hit");
        click(0);
        tick(1);
        check(target.field_6235 > 0 && !input().comp_3159() && !me.method_5624(), "forward held after the sprint hit: " + input());
        tick(1);
        check(!input().comp_3159(), "forward back after one tick, Hold is 2");
        tick(1);
        check(input().comp_3159() && me.method_5624(), "forward still released after Hold");
        click(0);
        tick(1);
        check(log().size() == 2 && input().comp_3159(), "a weak hit released forward: " + log());
        ((ModeSetting) ModuleRegistry.get(WTapRecodeModule.class).settings().stream()
                .filter(s -> s.id().equals("mode")).findFirst().orElseThrow()).set("S Tap");
        tick(15);
        click(0);
        tick(1);
        check(log().size() == 3 && !input().comp_3159() && input().comp_3160(), "S Tap did not press back: " + input());
        System.out.println("[try] W Tap: " + log());
    }

    /**
     * Mace: a short fall is left alone; past Min Fall the smash assist hits the reachable target with the strongest
     * mace (Density) and swaps back. On the ground, Breach Swap takes the breach mace against armor only when it
     * clearly beats the held weapon.
     */
    public static void mace() {
        world();
        hotbar(0, new class_1799(SWORD));
        hotbar(1, new class_1799(class_1802.field_49814));
        hotbar(2, enchanted(class_1802.field_49814, class_1893.field_50157, 3));
        hotbar(3, enchanted(class_1802.field_49814, class_1893.field_50158, 4));
        class_1309 target = target(0, 0, 1.5);
        me.field_5965 = 40.0f;
        me.method_5814(0, 1.5, 0);
        tick(20);
        check(log().isEmpty(), "attacked after a short fall: " + log());
        me.method_5814(0, 8, 0);
        for (int i = 0; i < 40 && log().isEmpty(); i++) tick(1);
        check(log().equals(List.of("attack class_1309 with mace slot 2")), "no smash with the Density mace: " + log());
        check(target.field_6235 > 0, "target not hurt");
        tick(2);
        check(selected() == 0, "not swapped back");

        // Breach Swap on the ground, target in full armor: a weak sword loses clearly, a strong one does not.
        target.armor = 20;
        hotbar(0, new class_1799(new class_1792("weak_sword").melee(3.0, 1.6)));
        tick(20);
        click(0);
        tick(1);
        check(log().get(1).equals("attack class_1309 with mace slot 3"), "no breach swap for a weak sword: " + log());
        tick(2);
        target.armor = 10;
        hotbar(0, new class_1799(new class_1792("strong_sword").melee(7.0, 1.6)));
        tick(40);
        click(0);
        tick(1);
        check(log().get(2).equals("attack class_1309 with strong_sword slot 0"), "swapped to a breach mace that hits weaker: " + log());
        System.out.println("[try] Mace: " + log());
    }

    /**
     * Spear Swap: without a Lunge spear the key only warns on the action bar; a click at an enemy past sword reach pokes
     * with a spear (Reach Poke); the key stabs with the highest-Lunge spear; both go back to the sword.
     */
    public static void spear() {
        world();
        hotbar(0, new class_1799(SWORD));
        hotbar(6, spear(0));
        target(0, 0, 4.0);
        tick(15);
        String shown = shown(() -> {
            key(GLFW.GLFW_KEY_R, GLFW.GLFW_PRESS);
            key(GLFW.GLFW_KEY_R, GLFW.GLFW_RELEASE);
            tick(1);
        });
        check(shown.contains("[actionbar]") && shown.contains("No Lunge spear") && log().isEmpty(),
                "no warning: " + shown + log());
        click(0);
        tick(1);
        check(log().equals(List.of("stab with spear slot 6 hit class_1309")), "no reach poke: " + log());
        tick(2);
        check(selected() == 0, "not back on the sword after the poke");
        hotbar(4, spear(1));
        hotbar(5, spear(3));
        tick(20);
        key(GLFW.GLFW_KEY_R, GLFW.GLFW_PRESS);
        key(GLFW.GLFW_KEY_R, GLFW.GLFW_RELEASE);
        tick(1);
        check(log().size() == 2 && log().get(1).equals("stab with spear slot 5 hit class_1309"), "no lunge with Lunge III: " + log());
        tick(2);
        check(selected() == 0, "not back on the sword after the lunge");
        System.out.println("[try] Spear Swap: " + shown.toString().trim() + " " + log());
    }

    static class_1799 spear(int lunge) {
        class_1792 spear = new class_1792("spear").melee(4.0, 1.2).component(class_9334.field_63631, new class_12125(4.5));
        return lunge > 0 ? enchanted(spear, class_1893.field_63420, lunge) : new class_1799(spear);
    }

    /** Fast Use: holding use with a block places every tick instead of every fourth tick. */
    public static void fastUse() {
        world();
        hotbar(0, new class_1799(new class_1747("stone"), 64));
        FastUseModule fastUse = ModuleRegistry.get(FastUseModule.class);
        fastUse.setEnabled(false);
        int off = placedWhileHeld();
        fastUse.setEnabled(true);
        int on = placedWhileHeld();
        check(off <= 6 && on >= 19, "placed " + off + " off, " + on + " on in 20 ticks");
        System.out.println("[try] Fast Use: placed " + off + " off, " + on + " on in 20 ticks");
    }

    /**
     * Auto Eat: hungry, it eats the most filling hotbar food (not the never-eat one, not the weaker offhand one) and then
     * goes back to the held slot; fed but hurt, it takes the always-edible food.
     */
    public static void autoEat() {
        world();
        hotbar(0, new class_1799(SWORD));
        hotbar(3, new class_1799(food("bread", 5, 6.0f, false), 4));
        class_1799 beef = new class_1799(food("beef", 8, 12.8f, false), 4);
        hotbar(5, beef);
        hotbar(7, new class_1799(class_1802.field_8511, 4));
        me.method_31548().method_5447(class_1661.OFF_HAND, new class_1799(food("apple", 4, 2.4f, false)));
        me.method_7344().method_7580(10);
        tick(1);
        check(selected() == 5 && AutoEatModule.isEating(), "not eating the beef, slot " + selected());
        tick(40);
        check(me.method_7344().method_7586() == 18 && beef.method_7947() == 3, "beef not eaten: " + log());
        check(selected() == 0 && !AutoEatModule.isEating() && !mc.field_1690.field_1904.method_1434(), "slot not returned or use still held");

        hotbar(2, new class_1799(food("golden_apple", 4, 9.6f, true)));
        me.method_6033(8.0f);
        tick(1);
        check(selected() == 2, "hurt but not eating the golden apple, slot " + selected());
        System.out.println("[try] Auto Eat: " + log() + ", food " + me.method_7344().method_7586());
    }

    private static int placedWhileHeld() {
        int before = log().size();
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS);
        tick(20);
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE);
        tick(5);
        return (int) log().subList(before, log().size()).stream().filter(l -> l.startsWith("place")).count();
    }

    // --- the world and its input ---

    static void world() {
        mc = class_310.method_1551();
        mc.field_1755 = null;
        for (int button = 0; button < 2; button++) click(button, GLFW.GLFW_RELEASE);
        key(GLFW.GLFW_KEY_W, GLFW.GLFW_RELEASE);
        key(GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_RELEASE);
        mc.field_1687 = new class_638();
        mc.field_1687.solids.add(new class_238(-64, -1, -64, 64, 0, 64));
        me = new class_746();
        mc.field_1724 = me;
        mc.field_1761 = new class_636(mc);
        tick(2);
    }

    static class_1309 target(double x, double y, double z) {
        class_1309 target = new class_1309(mc.field_1687);
        target.method_5814(x, y, z);
        target.attributes.put(class_5134.field_23725, 0.0);
        mc.field_1687.entities.add(target);
        return target;
    }

    static class_1792 food(String name, int nutrition, float saturation, boolean always) {
        return new class_1792(name).component(class_9334.field_50075, new class_4174(nutrition, saturation, always));
    }

    static class_1799 enchanted(class_1792 item, net.minecraft.class_5321<net.minecraft.class_1887> key, int level) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49633, class_9304.field_49385.with(key, level));
        return stack;
    }

    static void hotbar(int slot, class_1799 stack) {
        me.method_31548().method_5447(slot, stack);
    }

    static int selected() {
        return me.method_31548().method_67532();
    }

    static class_10185 input() {
        return me.field_3913.field_54155;
    }

    static List<String> log() {
        return mc.field_1761.log;
    }

    static void tick(int n) {
        for (int i = 0; i < n; i++) mc.method_1574();
    }

    static void key(int key, int action) {
        mc.field_1774.method_1466(mc.method_22683().method_4490(), key, 0, action, 0);
    }

    static void click(int button, int action) {
        mc.field_1729.method_1601(mc.method_22683().method_4490(), button, action, 0);
    }

    /** A click: press and release. */
    static void click(int button) {
        click(button, GLFW.GLFW_PRESS);
        click(button, GLFW.GLFW_RELEASE);
    }
}
