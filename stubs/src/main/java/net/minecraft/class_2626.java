// Stand-in for Minecraft's BlockUpdateS2CPacket: the server changed a block.
package net.minecraft;

public record class_2626(class_2338 pos, class_2680 state) implements class_2596<class_634> {
    @Override
    public void method_11054(class_634 listener) {
        class_310.method_1551().field_1687.method_8501(pos, state);
    }
}
