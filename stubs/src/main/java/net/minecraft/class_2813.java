// Stand-in for the game's ClickSlotC2SPacket: a slot click sent to the server (which applies it; the client does not).
package net.minecraft;

public record class_2813(int syncId, int revision, int slot, int button, class_1713 action) implements class_2596<class_2547> {
    @Override
    public void method_11054(class_2547 listener) {
    }
}
