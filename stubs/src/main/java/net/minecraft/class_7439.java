// Stand-in for the game's GameMessageS2CPacket: a system chat line from the server, or an action-bar line (overlay).
package net.minecraft;

public record class_7439(class_2561 comp_763, boolean comp_906) implements class_2596<class_634> {
    @Override
    public void method_11054(class_634 listener) { listener.method_43596(this); }
}
