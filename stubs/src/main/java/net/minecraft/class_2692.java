// Stand-in for Minecraft's VehicleMoveS2CPacket: the server puts the player's vehicle back where it says.
package net.minecraft;

public record class_2692(class_243 comp_3347) implements class_2596<class_634> {
    @Override
    public void method_11054(class_634 listener) {
        class_746 player = class_310.method_1551().field_1724;
        class_1297 vehicle = player != null ? player.method_5854() : null;
        if (vehicle != null) vehicle.method_5814(comp_3347.field_1352, comp_3347.field_1351, comp_3347.field_1350);
    }
}
