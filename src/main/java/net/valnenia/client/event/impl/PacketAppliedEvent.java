package net.valnenia.client.event.impl;

import net.minecraft.class_2596;
import net.valnenia.client.event.EventType;

/** A packet the game has just applied, posted (PRE) on the client thread after its handler ran. */
public final class PacketAppliedEvent {
    public static final EventType<PacketAppliedEvent> TYPE = new EventType<>();

    public final class_2596<?> packet;

    public PacketAppliedEvent(class_2596<?> packet) {
        this.packet = packet;
    }
}
