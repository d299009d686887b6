// Stand-in for Minecraft's TranslatableTextContent: a text given by its translation key.
package net.minecraft;

public record class_2588(String key) implements class_7417 {
    /** getKey */
    public String method_11022() { return key; }
}
