// Stand-in for the game's CloseScreenS2CPacket: the server closes a menu.
package net.minecraft;

public record class_2645(int syncId) implements class_2596<class_634> {
    @Override
    public void method_11054(class_634 listener) { listener.method_11089(this); }
}
