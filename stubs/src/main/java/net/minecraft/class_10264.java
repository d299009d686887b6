// Stand-in for Minecraft's EntityPositionSyncS2CPacket: the server syncs an entity's position.
package net.minecraft;

public record class_10264(int comp_3223, class_10182 comp_3224) implements class_2596<class_634> {
    @Override
    public void method_11054(class_634 listener) {
        class_2777.move(comp_3223, comp_3224.comp_3148());
    }
}
