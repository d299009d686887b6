// Stand-in for the game's ItemCooldownManager: per-item cooldown ticks.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1796 {
    private final Map<class_1792, Integer> ticks = new HashMap<>();

    /** isCoolingDown */
    public boolean method_7904(class_1799 stack) { return !stack.method_7960() && ticks.getOrDefault(stack.method_7909(), 0) > 0; }

    /** set a cooldown */
    public void method_7906(class_1792 item, int duration) { ticks.put(item, duration); }

    void tick() { ticks.replaceAll((item, left) -> Math.max(0, left - 1)); }
}
