// Stand-in for Minecraft's EntityType: a kind of entity, known by its translation key.
package net.minecraft;

public class class_1299<T extends class_1297> {
    private final String translationKey;

    public class_1299(String translationKey) {
        this.translationKey = translationKey;
    }

    /** getTranslationKey */
    public String method_5882() { return translationKey; }
}
