// Stand-in for Minecraft's Items.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8674 = new class_1792();
    /** PLAYER_HEAD */
    public static final class_1792 field_8575 = new class_1792("player_head");

    private class_1802() {
    }

    /** HOPPER */
    public static final class_1792 field_8239 = new class_1792("hopper");
    /** ANVIL */
    public static final class_1792 field_8782 = new class_1792("anvil");

    public static final class_1792 field_49814 = new class_9362("mace").melee(5.0, 0.6);
    /**
     * A plain item here; the game's shield is its own item subclass, with the blocking that goes
     * with it.
     */
    public static final class_1792 field_8255 = new class_1792("shield");
    // foods the mod never eats
    public static final class_1792 field_8511 = food("rotten_flesh", 4, 0.8f, false);
    public static final class_1792 field_8680 = food("spider_eye", 2, 3.2f, false);
    public static final class_1792 field_8635 = food("poisonous_potato", 2, 1.2f, false);
    public static final class_1792 field_8323 = food("pufferfish", 1, 0.2f, false);
    public static final class_1792 field_8726 = food("chicken", 2, 1.2f, false);
    public static final class_1792 field_8233 = food("chorus_fruit", 4, 2.4f, true);
    public static final class_1792 field_8766 = food("suspicious_stew", 6, 7.2f, true);
    public static final class_1792 field_8367 = food("enchanted_golden_apple", 4, 9.6f, true);

    /**
     * Only a food component is set; in the game several of these foods also apply status effects
     * when eaten.
     */
    private static class_1792 food(String name, int nutrition, float saturation, boolean always) {
        return new class_1792(name).component(class_9334.field_50075, new class_4174(nutrition, saturation, always));
    }
}
