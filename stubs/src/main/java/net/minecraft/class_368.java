// Stand-in for Minecraft's Toast: draws itself and says whether it stays.
package net.minecraft;

public interface class_368 {
    Object field_2208 = new Object();

    /** Draws the toast; {@code startTime} is the milliseconds since it was first shown. */
    class_369 method_1986(class_332 context, class_374 manager, long startTime);

    default Object method_1987() {
        return field_2208;
    }

    enum class_369 {
        field_2210,
        field_2209
    }
}
