// Stand-in for Minecraft's level loading screen: shown on joining a world, closes once the world and player exist.
package net.minecraft;

public class class_3928 extends class_437 {
    @Override
    public void method_25393() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 != null && mc.field_1724 != null) method_25419();
    }
}
