// Stand-in for Minecraft's BundleS2CPacket: packets the server sent to be applied together, in order.
package net.minecraft;

import java.util.List;

public class class_8042 implements class_2596<class_634> {
    private final List<class_2596<class_634>> packets;

    public class_8042(List<class_2596<class_634>> packets) {
        this.packets = packets;
    }

    /** getPackets */
    public Iterable<class_2596<class_634>> method_48324() { return packets; }

    @Override
    public void method_11054(class_634 listener) {
        for (class_2596<class_634> packet : packets) packet.method_11054(listener);
    }
}
