// Stand-in for the game's SkullBlock: its skull types.
package net.minecraft;

public final class class_2484 {
    private class_2484() {}

    public enum class_2486 {
        /** PLAYER */
        field_11510("player");

        private final String name;

        class_2486(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
