// Stand-in for the game's PlayerListEntry: one player of the tab list and the latency the server reported.
package net.minecraft;

public class class_640 {
    private final int latency;

    public class_640(int latency) {
        this.latency = latency;
    }

    /** getLatency */
    public int method_2959() { return latency; }
}
