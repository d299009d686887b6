package net.valnenia.client.config;

import java.util.List;

import net.valnenia.client.module.setting.BooleanSetting;
import net.valnenia.client.module.setting.ColorSetting;
import net.valnenia.client.module.setting.NumberSetting;
import net.valnenia.client.module.setting.Setting;
import net.valnenia.client.module.setting.StringSetting;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The background of one panel or HUD element: a colour at an opacity, or an image from this
 * machine drawn at its own opacity. Its settings are stored under ids that start with the key,
 * so many surfaces can share one values object. The image path is private: it names a local file.
 */
@Environment(EnvType.CLIENT)
public final class Surface {

    public final ColorSetting color;
    public final NumberSetting opacity;
    public final BooleanSetting image;
    public final NumberSetting imageOpacity;
    public final StringSetting imagePath;

    private final List<Setting> settings;

    public Surface(String key, String label, boolean image, int argb, float opacity, float imageOpacity) {
        this.color = new ColorSetting(label + " color", argb);
        this.opacity = new NumberSetting(label + " opacity", opacity, 0f, 1f);
        this.image = new BooleanSetting(label + " image", image);
        this.imageOpacity = new NumberSetting(label + " image opacity", imageOpacity, 0f, 1f);
        this.imagePath = new StringSetting(label + " image file", "");
        this.color.id(key + "_color");
        this.opacity.id(key + "_opacity");
        this.image.id(key + "_image");
        this.imageOpacity.id(key + "_image_opacity");
        this.imagePath.id(key + "_image_path").privateValue();
        this.settings = List.of(color, this.opacity, this.image, this.imageOpacity, imagePath);
    }

    public List<Setting> settings() {
        return settings;
    }

    // Drawn with an image only when one is switched on and a file is chosen.
    public boolean isImage() {
        return image.get() && !imagePath.get().isBlank();
    }
}
