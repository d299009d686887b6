// Stand-in for Minecraft's EntitiesDestroyS2CPacket: the server stopped tracking these entities (died, despawned, out of range).
package net.minecraft;

import it.unimi.dsi.fastutil.ints.IntList;

public record class_2716(IntList method_36548) implements class_2596<class_634> {
    @Override
    public void method_11054(class_634 listener) {
        class_638 world = class_310.method_1551().field_1687;
        if (world != null) world.entities.removeIf(entity -> method_36548.contains(entity.method_5628()));
    }
}
