// Stand-in for Minecraft's Text.
package net.minecraft;

public interface class_2561 extends class_5348 {
    String getString();

    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    /** translatable: its string is the key (the stand-in has no language files) */
    static class_5250 method_43471(String key) {
        return new class_5250(new class_2588(key));
    }

    /** getContent */
    class_7417 method_10851();

    static class_5250 method_43473() {
        return new class_5250("");
    }
}
