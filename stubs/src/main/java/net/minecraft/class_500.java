// Stand-in for Minecraft's MultiplayerScreen: the screen holding the server list.
package net.minecraft;

public class class_500 extends class_437 {
    private final class_437 parent;
    private final class_641 servers = new class_641();

    public class_500(class_437 parent) {
        this.parent = parent;
    }

    /** getServerList */
    public class_641 method_2529() { return servers; }
}
