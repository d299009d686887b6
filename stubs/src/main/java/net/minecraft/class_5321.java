// Stand-in for the game's RegistryKey: a typed key compared by its id.
package net.minecraft;

public final class class_5321<T> {
    private final String id;

    private class_5321(String id) {
        this.id = id;
    }

    public static <T> class_5321<T> of(String id) {
        return new class_5321<>(id);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_5321<?> key && key.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
