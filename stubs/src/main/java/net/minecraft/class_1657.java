// Stand-in for the game's PlayerEntity: inventory, attack charge, hunger, abilities, item cooldowns, melee.
package net.minecraft;

public class class_1657 extends class_1309 {
    private final class_1661 inventory = new class_1661();
    private final class_1702 hunger = new class_1702();
    private final class_1656 abilities = new class_1656();
    private final class_1796 cooldowns = new class_1796();
    private int attackTicks;

    public class_1657(class_1937 world) {
        super(world);
    }

    /** getInventory */
    public class_1661 method_31548() { return inventory; }

    /** getHungerManager */
    public class_1702 method_7344() { return hunger; }

    /** getAbilities */
    public class_1656 method_31549() { return abilities; }

    /** getItemCooldownManager */
    public class_1796 method_7357() { return cooldowns; }

    @Override
    public class_1799 method_6047() { return inventory.method_5438(inventory.method_67532()); }

    @Override
    public class_1799 method_6079() { return inventory.method_5438(class_1661.OFF_HAND); }

    @Override
    public void method_6122(class_1268 hand, class_1799 stack) {
        inventory.method_5447(hand == class_1268.field_5808 ? inventory.method_67532() : class_1661.OFF_HAND, stack);
    }

    /** getEntityInteractionRange */
    public double method_55755() { return 3.0; }

    /** getAttackCooldownProgress: 0..1, full after 20 / attack speed ticks */
    public float method_7261(float baseTime) {
        // Attack speed comes from the held item (4.0 bare-handed), not from the player's attack
        // speed attribute as in the game.
        double speed = method_6047().method_7960() ? 4.0 : method_6047().method_7909().attackSpeed;
        return class_3532.method_15363((float) ((attackTicks + baseTime) / (20.0 / speed)), 0.0f, 1.0f);
    }

    /** resetLastAttackedTicks */
    public void method_7350() { attackTicks = 0; }

    /** canConsume */
    public boolean method_7332(boolean ignoreHunger) {
        return ignoreHunger || hunger.method_7586() < 20;
    }

    /** Whether the stack is blocked from a jab right now (its item is cooling down). */
    public boolean method_75202(class_1799 stack, int extraTicks) {
        return cooldowns.method_7904(stack);
    }

    /** attack: damage scaled by the charge; a falling full-charge hit is a critical */
    public void method_7324(class_1297 target) {
        if (!(target instanceof class_1309 living)) return;
        float charge = method_7261(0.5f);
        double bonus = method_6047().method_7960() ? 0.0 : method_6047().method_7909().attackDamage;
        float damage = (float) (1.0 + bonus) * (0.2f + 0.8f * charge * charge);
        // Unlike the game, a critical here does not also require being out of water, off a ladder,
        // not blinded and not riding.
        if (charge > 0.9f && field_6017 > 0.0 && !method_24828() && !method_5624()) damage *= 1.5f;
        living.hurt(damage);
    }

    @Override
    protected void finishUsing(class_1799 stack) {
        class_4174 food = stack.method_58694(class_9334.field_50075);
        if (food != null) {
            hunger.eat(food);
            stack.method_7934(1);
        }
    }

    @Override
    public void method_5773() {
        super.method_5773();
        attackTicks++;
    }
}
