// Stand-in for Minecraft's ConnectScreen: connecting to a server ("[connect] name (address)" on stdout).
package net.minecraft;

public class class_412 extends class_437 {
    public final class_642 server;

    public class_412(class_642 server) {
        super(class_2561.method_43471("connect.connecting"));
        this.server = server;
        System.out.println("[connect] " + server.field_3752 + " (" + server.field_3761 + ")");
    }
}
