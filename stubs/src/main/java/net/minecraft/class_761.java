// Stand-in for Minecraft's WorldRenderer: draws nothing; each world frame drops the gizmos of the one before.
package net.minecraft;

public class class_761 {
    public void method_22710(float partialTick) {
        class_12180.submitted.clear();
    }
}
