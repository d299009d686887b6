// Stand-in for the game's WorldChunk: a column of sections from the world's bottom to its top.
package net.minecraft;

public class class_2818 {
    private final int bottomY;
    private final class_2826[] sections;

    public class_2818(int bottomY, int height) {
        this.bottomY = bottomY;
        sections = new class_2826[height >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new class_2826();
    }

    /** getSectionArray, lowest section first */
    public class_2826[] method_12006() { return sections; }

    /** getBlockState: air outside the world's height */
    public class_2680 method_8320(class_2338 at) {
        int index = (at.method_10264() - bottomY) >> 4;
        if (index < 0 || index >= sections.length) return class_2246.field_10124.method_9564();
        return sections[index].method_12254(at.method_10263() & 15, at.method_10264() & 15, at.method_10260() & 15);
    }

    /** Sets a block of this column (stand-in for the game placing it); nothing outside the height. */
    public void set(class_2338 at, class_2680 state) {
        int index = (at.method_10264() - bottomY) >> 4;
        if (index < 0 || index >= sections.length) return;
        sections[index].set(at.method_10263() & 15, at.method_10264() & 15, at.method_10260() & 15, state);
    }
}
