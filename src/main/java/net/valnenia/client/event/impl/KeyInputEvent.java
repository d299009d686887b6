package net.valnenia.client.event.impl;

import net.valnenia.client.event.EventType;

/** A keyboard key event (GLFW key code and action, 1 = press), posted at PRE before the game handles it. */
public final class KeyInputEvent {
    public static final EventType<KeyInputEvent> TYPE = new EventType<>();

    public final int key;
    public final int action;

    public KeyInputEvent(int key, int action) {
        this.key = key;
        this.action = action;
    }
}
