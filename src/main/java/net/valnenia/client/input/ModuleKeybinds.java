package net.valnenia.client.input;

/** Which codes a KeySetting may hold: GLFW key codes, and mouse buttons as 1000 + button. */
public final class ModuleKeybinds {
    private ModuleKeybinds() {}

    /** True for a named GLFW key (space to menu) or a GLFW mouse button 0..7 given as 1000 + button. */
    public static boolean isBindable(int code) {
        if (code >= 1000) return code <= 1007;
        return code == 32 || code == 39 || (code >= 44 && code <= 57) || code == 59 || code == 61
                || (code >= 65 && code <= 93) || code == 96 || code == 161 || code == 162
                || (code >= 256 && code <= 269) || (code >= 280 && code <= 284) || (code >= 290 && code <= 314)
                || (code >= 320 && code <= 336) || (code >= 340 && code <= 348);
    }
}
