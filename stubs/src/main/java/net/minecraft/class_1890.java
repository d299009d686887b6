// Stand-in for the game's EnchantmentHelper.
package net.minecraft;

public final class class_1890 {
    private class_1890() {
    }

    /** getEnchantments */
    public static class_9304 method_57532(class_1799 stack) { return stack.method_58657(); }
}
