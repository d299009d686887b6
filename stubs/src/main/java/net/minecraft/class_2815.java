// Stand-in for the game's CloseHandledScreenC2SPacket: the player closed a menu (applied by the server).
package net.minecraft;

public record class_2815(int syncId) implements class_2596<class_2547> {
    @Override
    public void method_11054(class_2547 listener) {
    }
}
