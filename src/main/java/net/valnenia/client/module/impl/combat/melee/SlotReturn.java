package net.valnenia.client.module.impl.combat.melee;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.valnenia.client.module.ClientModule;
import net.valnenia.client.module.CombatMacroLock;

/**
 * A module's hotbar swap that goes back: take() selects a slot and remembers the one it left, and
 * once a tick has passed tick() returns to it (or only forgets it). The owner holds the combat
 * macro lock while the swap is out.
 */
@Environment(EnvType.CLIENT)
public final class SlotReturn {
    private final ClientModule owner;
    private class_746 player;
    private int previous = -1;
    private int taken = -1;
    private int takenAge;

    public SlotReturn(ClientModule owner) {
        this.owner = owner;
    }

    /** Selects the hotbar slot; false when another macro holds the hotbar or the slot is not one. */
    public boolean take(class_746 player, int hotbarSlot) {
        if (CombatMacroLock.heldByOther(this.owner) || hotbarSlot < 0 || hotbarSlot >= class_1661.method_7368()) {
            return false;
        }
        class_1661 inventory = player.method_31548();
        if (this.taken < 0 || this.player != player) {
            this.previous = inventory.method_67532();
            this.player = player;
        }
        inventory.method_61496(hotbarSlot);
        this.taken = hotbarSlot;
        this.takenAge = player.field_6012;
        CombatMacroLock.take(this.owner);
        return true;
    }

    /** Once a tick after the last take, ends the swap. */
    public void tick(class_310 mc, boolean swapBack) {
        if (this.taken >= 0 && (mc.field_1724 != this.player || this.player.field_6012 != this.takenAge)) {
            this.drop(mc, swapBack);
        }
    }

    /** Ends the swap now, going back to the remembered slot if asked and the swapped slot is still held. */
    public void drop(class_310 mc, boolean swapBack) {
        if (this.taken >= 0 && swapBack && mc.field_1724 == this.player && this.player != null) {
            class_1661 inventory = this.player.method_31548();
            if (inventory.method_67532() == this.taken) {
                inventory.method_61496(this.previous);
            }
        }
        this.taken = -1;
        this.previous = -1;
        this.player = null;
        CombatMacroLock.release(this.owner);
    }
}
