// Stand-in for the game's ScreenHandler: a menu's slots, its sync id, the server's revision (state id) and the cursor stack.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    public final int field_7763;
    public final List<class_1735> field_7761 = new ArrayList<>();
    private int revision;
    private class_1799 cursor = class_1799.field_8037;

    protected class_1703(int syncId) {
        this.field_7763 = syncId;
    }

    /** addSlot */
    protected class_1735 method_7621(class_1735 slot) {
        field_7761.add(slot);
        return slot;
    }

    /** Slots 9-35 of the player's main inventory, then its hotbar 0-8, as the game lays them out under a menu. */
    protected void addPlayerSlots(class_1661 inventory) {
        for (int i = 9; i < 36; i++) method_7621(new class_1735(inventory, i));
        for (int i = 0; i < 9; i++) method_7621(new class_1735(inventory, i));
    }

    /** getRevision */
    public int method_37421() { return revision; }

    /** getCursorStack */
    public class_1799 method_34255() { return cursor; }

    /** updateSlotStacks: the server's full contents (one stack per slot) and cursor */
    public void method_7610(int revision, List<class_1799> stacks, class_1799 cursor) {
        for (int i = 0; i < stacks.size() && i < field_7761.size(); i++) field_7761.get(i).method_7673(stacks.get(i));
        this.cursor = cursor;
        this.revision = revision;
    }

    /** setStackInSlot: one slot from the server */
    public void method_7619(int slot, int revision, class_1799 stack) {
        field_7761.get(slot).method_7673(stack);
        this.revision = revision;
    }
}
