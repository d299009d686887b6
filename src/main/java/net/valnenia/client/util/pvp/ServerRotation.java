package net.valnenia.client.util.pvp;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * The rotation held for the server when it differs from the camera (silent aim). A rotating module
 * holds one and releases it; the melee macros read it.
 */
@Environment(EnvType.CLIENT)
public final class ServerRotation {
    private static Rotation held;

    private ServerRotation() {
    }

    public static void hold(Rotation rotation) {
        held = rotation;
    }

    public static void release() {
        held = null;
    }

    /** A rotation other than the camera's is held for the server. */
    public static boolean pending() {
        Rotation rotation = held;
        class_746 player = class_310.method_1551().field_1724;
        return rotation != null && player != null
                && (rotation.yaw() != player.field_6031 || rotation.pitch() != player.field_5965);
    }

    /** The rotation the server gets instead of the camera's, or null. */
    public static Rotation sent() {
        return held;
    }
}
