// Stand-in for Minecraft's DirectConnectScreen: an address typed in for one connection.
package net.minecraft;

public class class_420 extends class_437 {
    public final class_437 parent;
    public final class_642 server;

    public class_420(class_437 parent, class_642 server) {
        super(class_2561.method_43471("selectServer.direct"));
        this.parent = parent;
        this.server = server;
    }
}
