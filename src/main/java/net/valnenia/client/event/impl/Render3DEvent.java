package net.valnenia.client.event.impl;

import net.valnenia.client.event.EventType;

/** Posted (PRE) each frame after the game has rendered the world, with the frame's partial tick. */
public final class Render3DEvent {
    public static final EventType<Render3DEvent> TYPE = new EventType<>();

    public final float partialTick;

    public Render3DEvent(float partialTick) {
        this.partialTick = partialTick;
    }
}
