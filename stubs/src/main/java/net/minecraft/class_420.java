// Stand-in for Minecraft's DirectConnectScreen: where an address is typed in for one connection.
package net.minecraft;

public class class_420 extends class_437 {
    public class_420() {
        super(class_2561.method_43471("selectServer.direct"));
    }
}
