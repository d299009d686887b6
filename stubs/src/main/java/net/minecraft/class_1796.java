// Stand-in for the game's ItemCooldownManager: per-item cooldowns (nothing in the stand-in starts one).
package net.minecraft;

public class class_1796 {
    /** isCoolingDown: no item is, as nothing starts a cooldown */
    public boolean method_7904(class_1799 stack) { return false; }
}
