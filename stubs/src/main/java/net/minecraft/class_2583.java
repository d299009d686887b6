// Stand-in for the game's Style: a text part's colour (null = inherited) and whether it is obfuscated.
package net.minecraft;

public record class_2583(class_5251 color, boolean obfuscated) {
    /** EMPTY */
    public static final class_2583 field_24360 = new class_2583(null, false);

    /** getColor */
    public class_5251 method_10973() { return color; }

    /** isObfuscated */
    public boolean method_10987() { return obfuscated; }

    /** withParent: this style's own values over the parent's */
    public class_2583 method_27702(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, obfuscated || parent.obfuscated);
    }
}
