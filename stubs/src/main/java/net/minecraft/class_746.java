// Stand-in for Minecraft's ClientPlayerEntity.
package net.minecraft;

public class class_746 extends class_1657 {
    public class_634 field_3944;
    public final class_744 field_3913;
    /** playerScreenHandler, and currentScreenHandler (the player's own unless a menu is open) */
    public final class_1723 field_7498 = new class_1723(method_31548());
    public class_1703 field_7512 = field_7498;

    /** A player in the client's world, moved by the keyboard input. */
    public class_746() {
        super(class_310.method_1551().field_1687);
        field_3913 = new class_743(class_310.method_1551().field_1690);
        if (world != null) world.entities.add(this);
    }

    private final java.util.UUID uuid = java.util.UUID.randomUUID();

    /** getUuid */
    public java.util.UUID method_5667() {
        return uuid;
    }

    /** closeHandledScreen: tells the server, then closes the menu */
    public void method_7346() {
        field_3944.method_48296().method_10743(new class_2815(field_7512.field_7763));
        method_3137();
    }

    /** closeScreen: back to the player's own handler, no screen */
    public void method_3137() {
        field_7512 = field_7498;
        class_310.method_1551().method_1507(null);
    }

    /** tick: reads the input first; sprinting needs forward held and starts with the sprint key */
    @Override
    public void method_5773() {
        field_3913.method_3129();
        class_10185 input = field_3913.field_54155;
        if (!input.comp_3159() || input.comp_3160()) {
            method_5728(false);
        } else if (input.comp_3165() && method_7344().method_75882()) {
            method_5728(true);
        }
        super.method_5773();
        // A rider tells the server where its vehicle is.
        if (vehicle != null && field_3944 != null) {
            field_3944.method_48296().method_10743(new class_2833(vehicle.method_73189(), vehicle.method_24828()));
        }
    }
}
