/*
 * While the use key is held and field_1755 is null, each tick reads the use delay through the
 * AccessorCombatMinecraft accessor and lowers it to Delay plus one, for held blocks, other items
 * or both. When ServerRotation has a rotation pending or MeleeAttacks reports an action this tick,
 * it instead raises the delay to at least two and drains queued presses.
 */
package net.valnenia.client.module.impl.misc;

import com.example.client.mixin.AccessorCombatMinecraft;

import net.valnenia.client.event.EventHandler;
import net.valnenia.client.event.EventPriority;
import net.valnenia.client.event.impl.TickEvent;
import net.valnenia.client.module.ClientModule;
import net.valnenia.client.module.ModuleCategory;
import net.valnenia.client.module.impl.combat.melee.MeleeAttacks;
import net.valnenia.client.module.setting.BooleanSetting;
import net.valnenia.client.module.setting.NumberSetting;
import net.valnenia.client.util.pvp.ServerRotation;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Shortens the item-use delay while use is held, for blocks and/or other items. Backs off while
 * an item is already being used, a server rotation is pending or a melee action happened this tick.
 */
@Environment(EnvType.CLIENT)
public final class FastUseModule extends ClientModule {

    private final NumberSetting delay;
    private final BooleanSetting blocks;
    private final BooleanSetting items;

    public FastUseModule() {
        super("fast-use", "Fast Use", "Places blocks and uses items faster while use is held.", ModuleCategory.MISC);

        delay = addSetting("delay", new NumberSetting("Delay", 0f, 0f, 3f).step(1f));
        blocks = addSetting("blocks", new BooleanSetting("Blocks", true));
        items = addSetting("items", new BooleanSetting("Items", true));
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onTick(TickEvent event) {
        class_310 mc = class_310.method_1551();
        class_746 player = mc.field_1724;
        if (player == null || mc.field_1755 != null || !mc.field_1690.field_1904.method_1434()) {
            return;
        }
        // Leave an item that is already being used alone.
        if (player.method_6115() || !covers(player)) {
            return;
        }
        AccessorCombatMinecraft access = (AccessorCombatMinecraft) mc;
        int wait = access.anubis$rightClickDelay();
        // Otherwise the delay is only ever lowered: with Delay 0 the target is 1, so a wait of 4
        // becomes 1, while a wait of 0 or 1 is left as it is.
        if (ServerRotation.pending() || MeleeAttacks.actedThisTick(player)) {
            // Keep the delay at two ticks or more and drain queued use presses.
            access.anubis$setRightClickDelay(Math.max(wait, 2));
            class_304 use = mc.field_1690.field_1904;
            // Each method_1436 call consumes one queued press, and the empty loop repeats until
            // none remain, so no stored press fires once the delay runs out.
            while (use.method_1436()) {
            }
        } else if (wait > delay.getInt() + 1) {
            access.anubis$setRightClickDelay(delay.getInt() + 1);
        }
    }

    /** True when the held stack falls under the configured Blocks/Items scope. */
    private boolean covers(class_746 player) {
        class_1799 stack = player.method_6047();
        if (stack.method_7960()) {
            // The offhand is checked only when the main hand is empty.
            stack = player.method_6079();
        }
        if (stack.method_7960()) {
            return false;
        }
        // class_1747 stacks follow the Blocks setting; everything else follows Items.
        return stack.method_7909() instanceof class_1747 ? blocks.get() : items.get();
    }
}
