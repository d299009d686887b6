package net.valnenia.client.event;

/** Listeners of a higher priority run first; HIGHEST before LOWEST. */
public enum EventPriority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
