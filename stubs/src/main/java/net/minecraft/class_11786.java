// Stand-in for a render type a model is drawn with (named by what it draws).
package net.minecraft;

public final class class_11786 {
    /** The skull's own render type. */
    public static final class_11786 field_62215 = new class_11786("skull");

    private final String name;

    class_11786(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
