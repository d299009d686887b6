package net.valnenia.client.module.impl.movement;

import net.valnenia.client.module.ClientModule;
import net.valnenia.client.module.ModuleCategory;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Boat Noclip. {@link #active} is this module while it is on: Vehicle Log reads it to mark the vehicle moves
 * sent meanwhile {@code mode=noclip}. Its noclip itself is not part of this code.
 */
@Environment(EnvType.CLIENT)
public final class BoatNoclipModule extends ClientModule {

    public static volatile BoatNoclipModule active;

    public BoatNoclipModule() {
        super("boat-noclip", "Boat Noclip", "Marks vehicle moves as boat noclip in the Vehicle Log.", ModuleCategory.MISC);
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
