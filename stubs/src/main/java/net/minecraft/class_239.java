// Stand-in for the game's HitResult: where the crosshair points.
package net.minecraft;

public abstract class class_239 {
    protected final class_243 field_1329;

    protected class_239(class_243 pos) {
        this.field_1329 = pos;
    }

    /** getPos */
    public class_243 method_17784() { return field_1329; }
}
