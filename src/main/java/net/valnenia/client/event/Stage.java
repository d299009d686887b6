package net.valnenia.client.event;

/** Whether an event is posted before (PRE) or after (POST) the game's own handling. */
public enum Stage {
    PRE,
    POST
}
