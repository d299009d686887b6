package net.valnenia.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT) public final class HudEditorScreen extends class_437 {

    public HudEditorScreen() { super(class_2561.method_43470("VANTA HUD Layout")); }

    // Saves the layout when the screen is taken down.
    @Override public void method_25432() {
        super.method_25432();
        // Saving on removal keeps the layout however the screen goes away.
        HudLayoutStore.getInstance().save();
    }

    // Saves the layout and leaves the screen.
    @Override public void method_25419() {
        // Saved here as well, before the screen is set to null and play resumes.
        HudLayoutStore.getInstance().save();
        class_310.method_1551().method_1507(null);
    }

    // Neither a background nor anything else is drawn by this screen.
    @Override public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {}
    /**
     * Drawing nothing leaves the game view visible beneath the screen.
     */
    @Override public void method_25394(class_332 graphics, int mouseX, int mouseY, float tickDelta) {}
    @Override public boolean method_25421() { return false; }
}
