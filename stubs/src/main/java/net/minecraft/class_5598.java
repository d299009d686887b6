// Stand-in for the game's skull model: a head cube; its render state holds the yaw.
package net.minecraft;

public class class_5598 {
    private final String name;
    private final class_630 root = new class_630(-4, -8, -4, 4, 0, 4);

    class_5598(String name) {
        this.name = name;
    }

    /** getRootPart */
    public class_630 method_63512() {
        return root;
    }

    @Override
    public String toString() {
        return name;
    }

    /** The skull's render state. */
    public static class class_11652 {
        public float field_61682;
    }
}
