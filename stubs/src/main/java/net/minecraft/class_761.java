// Stand-in for Minecraft's WorldRenderer: draws nothing, records the partial tick of the last world frame.
package net.minecraft;

public class class_761 {
    public float lastPartialTick;

    public void method_22710(float partialTick) {
        lastPartialTick = partialTick;
    }
}
