// Stand-in for the game's GenericContainerScreen: a chest-like menu.
package net.minecraft;

public class class_476 extends class_465<class_1707> {
    public class_476(class_1707 handler, class_2561 title) {
        super(handler, title);
    }
}
