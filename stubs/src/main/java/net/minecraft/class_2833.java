// Stand-in for Minecraft's VehicleMoveC2SPacket: where the rider's vehicle is, sent to the server.
package net.minecraft;

public record class_2833(class_243 comp_3350, boolean comp_3353) implements class_2596<class_2547> {
    @Override
    public void method_11054(class_2547 listener) {
    }
}
