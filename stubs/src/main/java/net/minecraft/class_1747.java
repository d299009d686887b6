// Stand-in for the game's BlockItem: an item that places a block.
package net.minecraft;

public class class_1747 extends class_1792 {
    public class_1747(String name) {
        super(name);
    }
}
