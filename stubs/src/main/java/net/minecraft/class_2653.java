// Stand-in for the game's ScreenHandlerSlotUpdateS2CPacket: one slot of a menu changed.
package net.minecraft;

public record class_2653(int syncId, int revision, int slot, class_1799 stack) implements class_2596<class_634> {
    @Override
    public void method_11054(class_634 listener) { listener.method_11109(this); }
}
