// Stand-in for the game's GenericContainerScreenHandler: rows of 9 container slots, then the player's inventory.
package net.minecraft;

public class class_1707 extends class_1703 {
    public class_1707(int syncId, class_1661 playerInventory, int rows) {
        super(syncId);
        class_1277 container = new class_1277(rows * 9);
        for (int i = 0; i < rows * 9; i++) method_7621(new class_1735(container, i));
        addPlayerSlots(playerInventory);
    }
}
