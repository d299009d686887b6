// Stand-in for the game's PlayerScreenHandler (sync id 0): crafting and armour slots 0-8, inventory 9-35, hotbar 36-44.
package net.minecraft;

public class class_1723 extends class_1703 {
    public class_1723(class_1661 inventory) {
        super(0);
        class_1277 craftingAndArmor = new class_1277(9);
        for (int i = 0; i < 9; i++) method_7621(new class_1735(craftingAndArmor, i));
        addPlayerSlots(inventory);
    }
}
