// Stand-in for Minecraft's ChatHud: each line added prints "[chat] ...".
package net.minecraft;

public class class_338 {
    /** Messages this player sent, oldest first (what the up arrow recalls). */
    public final java.util.List<String> history = new java.util.ArrayList<>();

    /** addToMessageHistory */
    public void method_1803(String message) {
        history.add(message);
    }

    public void method_1812(class_2561 message) {
        System.out.println("[chat] " + message.getString());
    }
}
