// Stand-in for the game's ChatCommandC2SPacket: a command (without its slash) sent to the server.
package net.minecraft;

public record class_7472(String comp_808) implements class_2596<class_2547> {
    @Override
    public void method_11054(class_2547 listener) {
    }
}
