package net.valnenia.client.event.impl;

import net.minecraft.class_2596;
import net.valnenia.client.event.EventType;

/** A packet about to be sent to the server, posted at PRE; a listener may cancel it so it is never sent. */
public final class PacketSendEvent {
    public static final EventType<PacketSendEvent> TYPE = new EventType<>();

    public final class_2596<?> packet;
    private boolean cancelled;

    public PacketSendEvent(class_2596<?> packet) {
        this.packet = packet;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
