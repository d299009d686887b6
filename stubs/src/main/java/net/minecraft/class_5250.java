// Stand-in for Minecraft's MutableText: own text, a colour and appended parts.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private final String text;
    private final List<class_2561> siblings = new ArrayList<>();
    private int color = -1;
    /** translatable content; null for a literal */
    private class_7417 content;

    class_5250(String text) {
        this.text = text;
    }

    class_5250(class_2588 content) {
        this(content.method_11022());
        this.content = content;
    }

    /**
     * Gives null for literal text in this stub, unlike Minecraft, where a literal's content is a
     * plain-text content object.
     */
    @Override
    public class_7417 method_10851() {
        return content;
    }

    public class_5250 method_54663(int rgb) {
        color = rgb;
        return this;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(text);
        for (class_2561 s : siblings) b.append(s.getString());
        return b.toString();
    }

    @Override
    public <T> java.util.Optional<T> method_27658(class_5348.class_5246<T> visitor, class_2583 style) {
        class_2583 own = new class_2583(color < 0 ? null : class_5251.method_27717(color), false).method_27702(style);
        java.util.Optional<T> result = text.isEmpty() ? java.util.Optional.empty() : visitor.accept(own, text);
        for (int i = 0; i < siblings.size() && result.isEmpty(); i++) result = siblings.get(i).method_27658(visitor, own);
        return result;
    }

    public class_5250 method_27661() {
        class_5250 copy = new class_5250(text).method_54663(color);
        copy.siblings.addAll(siblings);
        copy.content = content;
        return copy;
    }

    @Override
    public String toString() {
        return getString();
    }
}
