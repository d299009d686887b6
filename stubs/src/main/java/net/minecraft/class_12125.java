// Stand-in for the game's spear weapon component: how far a stab reaches.
package net.minecraft;

public final class class_12125 {
    public final double reach;

    public class_12125(double reach) {
        this.reach = reach;
    }

    /** Whether a stab by the player can hit that entity: a living entity other than the player. */
    public static boolean method_75244(class_1657 player, class_1297 entity) {
        return entity != player && entity instanceof class_1309 living && living.method_6032() > 0.0f;
    }
}
