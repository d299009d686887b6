// Stand-in for the game's LivingEntity: health, armor, hands, item use (eating) and hurt time.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1309 extends class_1297 {
    private float health = 20.0f;
    public int field_6235;
    public int armor;
    public final Map<class_6880<class_1320>, Double> attributes = new HashMap<>();
    public boolean gliding;
    protected class_1799 mainHand = class_1799.field_8037, offHand = class_1799.field_8037;
    private class_1799 activeItem = class_1799.field_8037;
    private class_1268 activeHand;
    private int useTimeLeft;

    public class_1309(class_1937 world) {
        super(world);
    }

    /** getHealth */
    public float method_6032() { return health; }

    /** setHealth */
    public void method_6033(float health) { this.health = health; }

    /** getArmor */
    public int method_6096() { return armor; }

    /** getAttributeValue */
    public double method_45325(class_6880<class_1320> attribute) { return attributes.getOrDefault(attribute, 0.0); }

    /** getMainHandStack */
    public class_1799 method_6047() { return mainHand; }

    /** getOffHandStack */
    public class_1799 method_6079() { return offHand; }

    /** setStackInHand */
    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) mainHand = stack;
        else offHand = stack;
    }

    public class_1799 stackIn(class_1268 hand) {
        return hand == class_1268.field_5808 ? method_6047() : method_6079();
    }

    /** swingHand */
    public void method_6104(class_1268 hand) { }

    /** isGliding */
    public boolean method_6128() { return gliding; }

    /** isUsingItem */
    public boolean method_6115() { return !activeItem.method_7960(); }

    /** getActiveItem */
    public class_1799 method_6030() { return activeItem; }

    /** setCurrentHand: starts using the stack in that hand (32 ticks for food) */
    public void method_6019(class_1268 hand) {
        activeItem = stackIn(hand);
        activeHand = hand;
        useTimeLeft = 32;
    }

    /** stopUsingItem */
    public void method_6075() {
        activeItem = class_1799.field_8037;
        activeHand = null;
    }

    /** Takes a hit: health and hurt time. */
    public void hurt(float amount) {
        health -= amount;
        field_6235 = 10;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (field_6235 > 0) field_6235--;
        if (method_6115()) {
            if (activeItem != stackIn(activeHand)) {
                method_6075();
            } else if (--useTimeLeft <= 0) {
                class_1799 used = activeItem;
                method_6075();
                finishUsing(used);
            }
        }
    }

    /** What using the item up does; eating is the player's. */
    protected void finishUsing(class_1799 stack) {
    }
}
