// Stand-in for the game's EntityAttributes: the attributes the mod reads.
package net.minecraft;

public final class class_5134 {
    private class_5134() {}

    public static final class_6880<class_1320> field_23725 = class_6880.of(class_5321.of("armor_toughness"));
}
