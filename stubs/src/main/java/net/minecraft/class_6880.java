// Stand-in for the game's RegistryEntry: an entry known by its registry key.
package net.minecraft;

public final class class_6880<T> {
    private final class_5321<T> key;

    private class_6880(class_5321<T> key) {
        this.key = key;
    }

    public static <T> class_6880<T> of(class_5321<T> key) {
        return new class_6880<>(key);
    }

    /** matchesKey */
    public boolean method_40225(class_5321<T> other) {
        return key.equals(other);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_6880<?> entry && entry.key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
