// Stand-in for Minecraft's SimulationDistanceS2CPacket: the server's simulation distance in chunks (the stand-in
// game simulates nothing by distance, so it keeps nothing from this).
package net.minecraft;

public record class_6682(int simulationDistance) implements class_2596<class_634> {
    @Override
    public void method_11054(class_634 listener) {
    }
}
