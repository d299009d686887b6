// Stand-in for Minecraft's ItemStack.
package net.minecraft;

public final class class_1799 {
    private final class_1792 item;
    public static final class_1799 field_8037 = new class_1799(null, 0);
    private int count = 1;
    private final java.util.Map<class_9331<?>, Object> components = new java.util.HashMap<>();

    public class_1799(class_1792 item) {
        this.item = item;
    }

    public class_1799(class_1792 item, int count) {
        this(item);
        this.count = count;
    }

    /** getItem */
    public class_1792 method_7909() {
        return item;
    }

    /** isEmpty */
    public boolean method_7960() {
        return item == null || count <= 0;
    }

    /** isOf */
    public boolean method_31574(class_1792 other) {
        return !method_7960() && item == other;
    }

    /** getCount */
    public int method_7947() {
        return count;
    }

    /** getName: the custom name, else the item's name from its id ("lime_dye" shows as "Lime Dye") */
    public class_2561 method_7964() {
        class_2561 custom = method_58694(class_9334.field_49631);
        if (custom != null) return custom;
        StringBuilder name = new StringBuilder();
        for (String word : String.valueOf(item).split("_")) {
            if (!word.isEmpty()) name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return class_2561.method_43470(name.toString());
    }

    /** getDamage */
    public int method_7919() {
        return method_58695(class_9334.field_49629, 0);
    }

    /** decrement */
    public void method_7934(int amount) {
        count -= amount;
    }

    /** set a component */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<T> type, T value) {
        return (T) components.put(type, value);
    }

    /** get a component, the stack's own over the item's default; null if neither */
    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<T> type) {
        if (method_7960()) return null;
        return (T) (components.containsKey(type) ? components.get(type) : item.components.get(type));
    }

    /** getOrDefault */
    public <T> T method_58695(class_9331<T> type, T fallback) {
        T value = method_58694(type);
        return value != null ? value : fallback;
    }

    /** contains a component */
    public boolean method_57826(class_9331<?> type) {
        return method_58694(type) != null;
    }

    /** getEnchantments */
    public class_9304 method_58657() {
        return method_58695(class_9334.field_49633, class_9304.field_49385);
    }

    /** willBreakNextUse: damageable and one use from breaking */
    public boolean method_63692() {
        Integer damage = method_58694(class_9334.field_49629);
        Integer max = method_58694(class_9334.field_50072);
        return damage != null && max != null && damage >= max - 1;
    }

    /** isItemEnabled: the stand-in world enables every feature */
    public boolean method_45435(class_7699 features) {
        return !method_7960() && features != null;
    }

    @Override
    public String toString() {
        return method_7960() ? "empty" : count + " " + item;
    }
}
