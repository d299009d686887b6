// Stand-in for Minecraft's DrawContext: records the text and the items drawn into it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    /** Text drawn so far this frame (stand-in record). */
    public final List<String> texts = new ArrayList<>();

    public void method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        texts.add(text.getString());
    }

    /** Items drawn so far this frame: what their item models drew (stand-in record). */
    public final List<String> items = new ArrayList<>();

    /** drawItem */
    public void method_51427(class_1799 stack, int x, int y) {
        items.add(class_10518.draw(stack));
    }
}
