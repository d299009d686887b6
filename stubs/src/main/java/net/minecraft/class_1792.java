// Stand-in for Minecraft's Item.
package net.minecraft;

public class class_1792 {
    private final String name;
    final java.util.Map<class_9331<?>, Object> components = new java.util.HashMap<>();
    /** Attack damage added to the player's base 1.0, and attacks per second (4.0 = empty hand). */
    public double attackDamage;
    public double attackSpeed = 4.0;

    public class_1792() {
        this("item");
    }

    public class_1792(String name) {
        this.name = name;
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(name), this);
    }

    /** Sets a default component of every stack of this item; returns this. */
    public <T> class_1792 component(class_9331<T> type, T value) {
        components.put(type, value);
        return this;
    }

    /** Sets the melee stats; returns this. */
    public class_1792 melee(double damage, double speed) {
        this.attackDamage = damage;
        this.attackSpeed = speed;
        return this;
    }

    @Override
    public String toString() {
        return name;
    }
}
