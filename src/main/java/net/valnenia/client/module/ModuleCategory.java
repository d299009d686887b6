package net.valnenia.client.module;

/** The group a module is listed under in the GUI; CLIENT modules get no HUD row. */
public enum ModuleCategory {
    COMBAT,
    MISC,
    BASE_RAID,
    CLIENT
}
