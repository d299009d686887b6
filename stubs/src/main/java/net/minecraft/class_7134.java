// Stand-in for the game's DimensionTypes: the keys of the vanilla dimension types.
package net.minecraft;

public final class class_7134 {
    /** OVERWORLD, THE_NETHER, THE_END */
    public static final class_5321<class_2874> field_37666 = class_5321.of("minecraft:overworld");
    public static final class_5321<class_2874> field_37667 = class_5321.of("minecraft:the_nether");
    public static final class_5321<class_2874> field_37668 = class_5321.of("minecraft:the_end");

    private class_7134() {}
}
