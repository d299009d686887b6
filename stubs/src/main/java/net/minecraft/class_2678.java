// Stand-in for Minecraft's game join packet (server to client).
package net.minecraft;

public class class_2678 implements class_2596<class_634> {
    @Override
    public void method_11054(class_634 listener) {
        listener.method_11120(this);
    }
}
