// Stand-in for the game's dialog screen: shows one server dialog.
package net.minecraft;

public class class_11419 extends class_437 {
    public final class_11417 field_60700;

    public class_11419(class_11417 dialog) {
        super(dialog.comp_4500());
        this.field_60700 = dialog;
    }
}
