// Stand-in for Minecraft's EntitySpawnS2CPacket: an entity came into tracking range (the stand-in world holds only
// the entities a scenario puts in it, so it keeps nothing from this).
package net.minecraft;

public record class_2604(int id, double x, double y, double z) implements class_2596<class_634> {
    @Override
    public void method_11054(class_634 listener) {
    }
}
