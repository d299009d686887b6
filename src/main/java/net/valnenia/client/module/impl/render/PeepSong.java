package net.valnenia.client.module.impl.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** The songs the Peep sky has a look for. */
@Environment(EnvType.CLIENT)
enum PeepSong {
    STAR_SHOPPING,
    CRYBABY,
    CRY_ALONE,
    HELLBOY,
    BEAMER_BOY,
    SPOTLIGHT,
    THE_BRIGHTSIDE,
    SUNLIGHT_ON_YOUR_SKIN,
    LIFE_IS_BEAUTIFUL,
    FALLING_DOWN,
    SAVE_THAT_SHIT,
    AWFUL_THINGS,
    WITCHBLADES,
    FOUR_GOLD_CHAINS,
    GHOST_BOY,
    GHOST_GIRL;

    /** Every song in ordinal order. */
    static final PeepSong[] ALL = values();
}
