// Stand-in for Minecraft's ChunkLoadDistanceS2CPacket: the server's view distance in chunks (the stand-in game
// loads no chunks by distance, so it keeps nothing from this).
package net.minecraft;

public record class_4273(int distance) implements class_2596<class_634> {
    @Override
    public void method_11054(class_634 listener) {
    }
}
