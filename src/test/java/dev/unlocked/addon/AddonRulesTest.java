package dev.unlocked.addon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.class_2248;

/** The rules under the addon's scans and colours that need no game. */
class AddonRulesTest {

    /** GuiPalette's colours are ABGR: the default blue accent is readable as it is, a bright orange is darkened. */
    @Test
    void readableWeighsTheChannelsOfAbgr() {
        assertEquals(0xFFF67834, UiColors.readable(0xFFF67834, 0.45f));
        int orange = UiColors.readable(0x800070FF, 0.45f);
        int r = orange & 0xFF, g = orange >> 8 & 0xFF, b = orange >> 16 & 0xFF;
        assertEquals(0x80, orange >>> 24);
        assertEquals(0.45f, (0.2126f * r + 0.7152f * g + 0.0722f * b) / 255f, 0.005f);
    }

    /** Exact ids and suffixes count as player-made; natural blocks and look-alike names do not. */
    @Test
    void suspiciousBlocks() {
        for (String id : new String[] {"crafting_table", "soul_wall_torch", "red_bed", "oak_hanging_sign", "lime_shulker_box",
                "white_concrete", "stone_pressure_plate"})
            assertTrue(SuspiciousEspModule.suspicious(new class_2248(id)), id);
        for (String id : new String[] {"stone", "redstone_ore", "white_concrete_powder", "glass_bottle", "spawner"})
            assertFalse(SuspiciousEspModule.suspicious(new class_2248(id)), id);
    }
}
