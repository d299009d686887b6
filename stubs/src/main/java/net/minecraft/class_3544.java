// Stand-in for Minecraft's StringHelper: chat text clean-up.
package net.minecraft;

public final class class_3544 {
    private class_3544() {}

    /** stripInvalidChars: drops the section sign, control characters and DEL */
    public static String method_57180(String text) {
        StringBuilder kept = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c != '\u00a7' && c >= ' ' && c != 127) kept.append(c);
        }
        return kept.toString();
    }

    /** truncateChat: at most 256 characters, the most a chat line holds */
    public static String method_43681(String text) {
        return text.length() > 256 ? text.substring(0, 256) : text;
    }
}
