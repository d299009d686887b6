// Stand-in for the game's DataComponentTypes: the item stack components the mod reads.
package net.minecraft;

public final class class_9334 {
    private class_9334() {}

    public static final class_9331<class_4174> field_50075 = new class_9331<>("food");
    public static final class_9331<class_12125> field_63631 = new class_9331<>("spear");
    public static final class_9331<class_9304> field_49633 = new class_9331<>("enchantments");
    public static final class_9331<class_2561> field_49631 = new class_9331<>("custom_name");
    public static final class_9331<class_9290> field_49632 = new class_9331<>("lore");
    public static final class_9331<Integer> field_49629 = new class_9331<>("damage");
    public static final class_9331<Integer> field_50072 = new class_9331<>("max_damage");
    public static final class_9331<class_2960> field_54199 = new class_9331<>("item_model");
    public static final class_9331<Boolean> field_49641 = new class_9331<>("enchantment_glint_override");
}
