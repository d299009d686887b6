// Stand-in for the game's SkullBlockEntityRenderer: skull models and their submission.
package net.minecraft;

public final class class_836 {
    private class_836() {}

    /** getModel: the skull model of that type, or null when none is loaded */
    public static class_5598 method_32160(class_5599 models, class_2484.class_2486 type) {
        return models.skull(type);
    }

    /** Submits the skull model turned by yaw (direction and crumbling unused by the stand-in). */
    public static void method_72958(Object direction, float yaw, float animation, class_4587 pose, class_11659 collector,
            int light, class_5598 model, class_11786 renderType, int outlineColor, Object crumbling) {
        class_5598.class_11652 state = new class_5598.class_11652();
        state.field_61682 = yaw;
        collector.method_73489(model, state, pose, renderType, light, class_4608.field_21444, outlineColor, crumbling);
    }
}
