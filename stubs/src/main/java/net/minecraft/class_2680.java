// Stand-in for the game's BlockState: the state of one block; air and fluid come from its block.
package net.minecraft;

public class class_2680 {
    private final class_2248 block;
    private final class_3610 fluid;

    class_2680(class_2248 block) {
        this.block = block;
        this.fluid = new class_3610(!block.fluid);
    }

    /** isAir */
    public boolean method_26215() { return block.air; }

    /** getFluidState */
    public class_3610 method_26227() { return fluid; }

    /** getBlock */
    public class_2248 method_26204() { return block; }
}
