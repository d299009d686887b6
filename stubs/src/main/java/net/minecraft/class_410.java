// Stand-in for Minecraft's ConfirmScreen: a question with its message, to be answered.
package net.minecraft;

public class class_410 extends class_437 {
    public final class_2561 message;

    public class_410(class_2561 title, class_2561 message) {
        super(title);
        this.message = message;
    }
}
