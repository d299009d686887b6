// Stand-in for Minecraft's WorldRenderer: draws nothing, records the partial tick of the last world frame and drops the gizmos of the one before.
package net.minecraft;

public class class_761 {
    public float lastPartialTick;

    public void method_22710(float partialTick) {
        lastPartialTick = partialTick;
        class_12180.submitted.clear();
    }
}
