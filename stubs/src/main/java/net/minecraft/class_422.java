// Stand-in for Minecraft's AddServerScreen: edits one server entry (add or edit).
package net.minecraft;

public class class_422 extends class_437 {
    public final class_642 server;

    public class_422(class_2561 title, class_642 server) {
        super(title);
        this.server = server;
    }
}
