package net.valnenia.client.event.impl;

import net.minecraft.class_2596;
import net.valnenia.client.event.EventType;

/** A packet just received from the server, posted (PRE) on the network thread before the game schedules it. */
public final class PacketReceiveNettyEvent {
    public static final EventType<PacketReceiveNettyEvent> TYPE = new EventType<>();

    public final class_2596<?> packet;

    public PacketReceiveNettyEvent(class_2596<?> packet) {
        this.packet = packet;
    }
}
