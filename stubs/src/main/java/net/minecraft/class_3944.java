// Stand-in for the game's OpenScreenS2CPacket: the server opens a menu.
package net.minecraft;

public record class_3944(int syncId, class_3917 type, class_2561 name) implements class_2596<class_634> {
    @Override
    public void method_11054(class_634 listener) { listener.method_17587(this); }
}
