package net.valnenia.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_368;
import net.minecraft.class_374;

/**
 * An advancement-style toast through the game's toast manager: an item icon, a title and a line of text.
 * A toast with the same title that is still showing is updated in place instead of stacking another.
 */
@Environment(EnvType.CLIENT)
public final class ChallengeToast implements class_368 {

    private static final long SHOW_MILLIS = 5000L;

    private final String title;
    private class_1799 icon;
    private class_2561 description;
    // Set when the display time should start over at the next draw.
    private boolean restart;
    private long startedAt;

    private ChallengeToast(class_1799 icon, String title, class_2561 description) {
        this.icon = icon;
        this.title = title;
        this.description = description;
    }

    /**
     * Shows a toast, or updates the one showing with this title. With {@code refresh} an update also starts its
     * display time over; without, it keeps the time it has left.
     */
    public static void addOrUpdate(class_1799 icon, String title, class_2561 description, boolean refresh) {
        class_374 toasts = class_310.method_1551().method_1566();
        ChallengeToast showing = toasts.method_1997(ChallengeToast.class, title);
        if (showing == null) {
            toasts.method_1999(new ChallengeToast(icon, title, description));
            return;
        }
        showing.icon = icon;
        showing.description = description;
        showing.restart |= refresh;
    }

    @Override
    public Object method_1987() {
        return title;
    }

    @Override
    public class_368.class_369 method_1986(class_332 context, class_374 manager, long startTime) {
        if (restart) {
            startedAt = startTime;
            restart = false;
        }
        class_310 mc = class_310.method_1551();
        context.method_51427(icon, 8, 8);
        context.method_51439(mc.field_1772, class_2561.method_43470(title), 30, 7, 0xFFFFFF00, false);
        context.method_51439(mc.field_1772, description, 30, 18, 0xFFFFFFFF, false);
        return startTime - startedAt < SHOW_MILLIS ? class_368.class_369.field_2210 : class_368.class_369.field_2209;
    }
}
