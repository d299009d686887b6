// Stand-in for the game's Enchantments: registry keys of the enchantments the mod reads.
package net.minecraft;

public final class class_1893 {
    private class_1893() {}

    public static final class_5321<class_1887> field_9118 = class_5321.of("sharpness");
    public static final class_5321<class_1887> field_50157 = class_5321.of("density");
    public static final class_5321<class_1887> field_50158 = class_5321.of("breach");
    public static final class_5321<class_1887> field_50159 = class_5321.of("wind_burst");
    public static final class_5321<class_1887> field_63420 = class_5321.of("lunge");
}
