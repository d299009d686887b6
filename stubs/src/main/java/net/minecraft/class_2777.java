// Stand-in for Minecraft's EntityPositionS2CPacket: the server moves an entity.
package net.minecraft;

public record class_2777(int comp_3237, class_10182 comp_3238) implements class_2596<class_634> {
    @Override
    public void method_11054(class_634 listener) {
        class_2777.move(comp_3237, comp_3238.comp_3148());
    }

    /** Moves the entity with that id, if the client's world has it. */
    static void move(int id, class_243 to) {
        class_638 world = class_310.method_1551().field_1687;
        class_1297 entity = world != null ? world.entityById(id) : null;
        if (entity != null) entity.method_5814(to.field_1352, to.field_1351, to.field_1350);
    }
}
