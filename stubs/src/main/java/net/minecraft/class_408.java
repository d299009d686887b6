// Stand-in for Minecraft's ChatScreen: the chat box, opened with a text already typed in.
package net.minecraft;

public class class_408 extends class_437 {
    /** The text in the chat box. */
    public final String text;

    /** The flag is not used by the stand-in. */
    public class_408(String text, boolean flag) {
        this.text = text;
    }

    @Override
    public void method_25423(int width, int height) {
        super.method_25423(width, height);
        System.out.println("[screen] chat box: " + text);
    }
}
