// Stand-in for Minecraft's ClientConnection: packets out (method_10743), packets in from the network thread (method_10770).
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_2535 {
    /** Packets sent to the server, in order (stand-in: the server's inbox). */
    public final List<class_2596<?>> sent = new CopyOnWriteArrayList<>();
    /** Who applies received packets (stand-in: set by the network handler). */
    public volatile class_2547 listener;

    public void method_10743(class_2596<?> packet) {
        sent.add(packet);
    }

    /** A packet arrived (network thread): it is applied on the client thread. */
    public void method_10770(class_2596<?> packet) {
        class_2547 to = listener;
        if (to != null) class_310.method_1551().execute(() -> method_10759(packet, to));
    }

    @SuppressWarnings("unchecked")
    public static <T extends class_2547> void method_10759(class_2596<T> packet, class_2547 listener) {
        packet.method_11054((T) listener);
    }
}
