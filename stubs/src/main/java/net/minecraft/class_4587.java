// Stand-in for the game's MatrixStack: a stack of pose matrices.
package net.minecraft;

import java.util.ArrayDeque;

import org.joml.Matrix4f;

public class class_4587 {
    private final ArrayDeque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new class_4665(new Matrix4f()));
    }

    /** The top entry. */
    public class_4665 method_23760() { return stack.peek(); }

    /** push: a copy of the top pose */
    public void method_22903() { stack.push(new class_4665(new Matrix4f(stack.peek().pose))); }

    /** pop */
    public void method_22909() { stack.pop(); }

    /** translate */
    public void method_46416(float x, float y, float z) { stack.peek().pose.translate(x, y, z); }

    /** scale */
    public void method_22905(float x, float y, float z) { stack.peek().pose.scale(x, y, z); }

    /** One pose on the stack. */
    public static final class class_4665 {
        private final Matrix4f pose;

        class_4665(Matrix4f pose) { this.pose = pose; }

        /** Its position matrix. */
        public Matrix4f method_23761() { return pose; }
    }
}
