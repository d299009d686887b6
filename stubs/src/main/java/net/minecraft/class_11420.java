// Stand-in for the game's ShowDialogS2CPacket: the server shows a dialog.
package net.minecraft;

public record class_11420(class_11417 dialog) implements class_2596<class_634> {
    @Override
    public void method_11054(class_634 listener) { listener.method_71631(this); }
}
