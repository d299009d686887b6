// Stand-in for Minecraft's EntityPassengersSetS2CPacket: who rides an entity; entities no longer listed get off.
package net.minecraft;

public class class_2752 implements class_2596<class_634> {
    private final int entityId;
    private final int[] passengerIds;

    public class_2752(int entityId, int... passengerIds) {
        this.entityId = entityId;
        this.passengerIds = passengerIds;
    }

    /** getEntityId */
    public int method_11841() { return entityId; }

    /** getPassengerIds */
    public int[] method_11840() { return passengerIds; }

    /**
     * Unlike the game, whose packet hands itself to the listener's handler, this stub ignores the
     * listener and sets the riders directly.
     */
    @Override
    public void method_11054(class_634 listener) {
        class_638 world = class_310.method_1551().field_1687;
        class_1297 vehicle = world != null ? world.entityById(entityId) : null;
        if (vehicle == null) return;
        for (class_1297 entity : world.entities) {
            if (entity.vehicle == vehicle) entity.vehicle = null;
        }
        for (int id : passengerIds) {
            class_1297 passenger = world.entityById(id);
            if (passenger != null) passenger.vehicle = vehicle;
        }
    }
}
