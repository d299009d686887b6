// Stand-in for Minecraft's PlaySoundS2CPacket: a sound at a place (the stand-in game plays nothing).
package net.minecraft;

public record class_2767(String sound, double x, double y, double z) implements class_2596<class_634> {
    @Override
    public void method_11054(class_634 listener) {
    }
}
