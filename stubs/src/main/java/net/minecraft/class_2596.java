// Stand-in for Minecraft's Packet: applied to its listener on the client thread.
package net.minecraft;

public interface class_2596<T extends class_2547> {
    void method_11054(T listener);
}
