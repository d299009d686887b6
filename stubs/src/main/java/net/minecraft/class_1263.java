// Stand-in for the game's Inventory: stacks by slot index.
package net.minecraft;

public interface class_1263 {
    /** getStack */
    class_1799 method_5438(int slot);

    /** setStack */
    void method_5447(int slot, class_1799 stack);
}
