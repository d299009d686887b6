package net.valnenia.client.event.impl;

import net.valnenia.client.event.EventType;

/** Posted every client tick, at PRE before the game's tick and at POST after it. */
public final class TickEvent {
    public static final EventType<TickEvent> TYPE = new EventType<>();
}
