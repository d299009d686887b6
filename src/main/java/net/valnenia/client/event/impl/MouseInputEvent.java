package net.valnenia.client.event.impl;

import net.valnenia.client.event.EventType;

/** A mouse button event (GLFW button and action, 1 = press), posted at PRE before the game handles it. */
public final class MouseInputEvent {
    public static final EventType<MouseInputEvent> TYPE = new EventType<>();

    public final int button;
    public final int action;

    public MouseInputEvent(int button, int action) {
        this.button = button;
        this.action = action;
    }
}
