package net.valnenia.client.module.impl.movement;

import net.valnenia.client.module.ClientModule;
import net.valnenia.client.module.ModuleCategory;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Boat Fly. {@link #active} is this module while it is on: Vehicle Log reads it to mark the vehicle moves
 * sent meanwhile {@code mode=fly}. The flying itself is not part of this code.
 */
@Environment(EnvType.CLIENT)
public final class BoatFlyModule extends ClientModule {

    public static volatile BoatFlyModule active;

    public BoatFlyModule() {
        super("boat-fly", "Boat Fly", "Marks vehicle moves as boat fly in the Vehicle Log.", ModuleCategory.MISC);
    }

    @Override
    protected void onEnable() {
        active = this;
    }

    @Override
    protected void onDisable() {
        active = null;
    }
}
