// Stand-in for the game's InventoryS2CPacket: a menu's whole contents, its revision and the cursor stack.
package net.minecraft;

import java.util.List;

public record class_2649(int syncId, int revision, List<class_1799> contents, class_1799 cursor) implements class_2596<class_634> {
    @Override
    public void method_11054(class_634 listener) { listener.method_11153(this); }
}
