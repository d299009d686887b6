// Stand-in for Minecraft's PlayerPositionLookS2CPacket: the server moves the player; axes named in the set
// ("x", "y", "z") are relative to where the player is.
package net.minecraft;

import java.util.Set;

public record class_2708(int comp_3133, class_10182 comp_3228, Set<String> comp_3229) implements class_2596<class_634> {
    @Override
    public void method_11054(class_634 listener) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return;
        class_243 at = player.method_73189(), to = comp_3228.comp_3148();
        player.method_5814(comp_3229.contains("x") ? at.field_1352 + to.field_1352 : to.field_1352,
                comp_3229.contains("y") ? at.field_1351 + to.field_1351 : to.field_1351,
                comp_3229.contains("z") ? at.field_1350 + to.field_1350 : to.field_1350);
    }
}
