// Stand-in for the game's PlayerInventory: 36 main slots (0..8 the hotbar), the offhand at 40, a selected slot.
package net.minecraft;

import java.util.Arrays;

public class class_1661 implements class_1263 {
    public static final int OFF_HAND = 40;
    private final class_1799[] stacks = new class_1799[41];
    private int selected;

    public class_1661() {
        Arrays.fill(stacks, class_1799.field_8037);
    }

    /** getHotbarSize */
    public static int method_7368() { return 9; }

    /** getStack */
    public class_1799 method_5438(int slot) { return stacks[slot].method_7960() ? class_1799.field_8037 : stacks[slot]; }

    /** setStack */
    public void method_5447(int slot, class_1799 stack) { stacks[slot] = stack; }

    /** getSelectedSlot */
    public int method_67532() { return selected; }

    /** setSelectedSlot */
    public void method_61496(int slot) { selected = slot; }
}
