package net.valnenia.client.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Share codes: a prefix followed by the JSON object, deflated and written in URL-safe Base64, so a code
 * survives being pasted into chat or a message among other text.
 */
public final class ProfileCodes {
    /** The prefix of whole-profile codes; module codes use "AnubisModule:". */
    public static final String PROFILE_PREFIX = "AnubisProfile:";

    private ProfileCodes() {}

    public static String encode(JsonObject root) {
        return encode(root, PROFILE_PREFIX);
    }

    public static String encode(JsonObject root, String prefix) {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(root.toString().getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) out.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        return prefix + Base64.getUrlEncoder().withoutPadding().encodeToString(out.toByteArray());
    }

    /** Whether the text holds a code with this prefix anywhere in it. */
    public static boolean contains(String text, String prefix) {
        return text != null && text.contains(prefix);
    }

    public static JsonObject decode(String text) throws ProfileException {
        return decode(text, PROFILE_PREFIX, "No profile code on the clipboard");
    }

    /** Decodes the first code with this prefix in the text; {@code missingMessage} when there is none. */
    public static JsonObject decode(String text, String prefix, String missingMessage) throws ProfileException {
        if (!contains(text, prefix)) throw new ProfileException(missingMessage);
        int start = text.indexOf(prefix) + prefix.length();
        int end = start;
        while (end < text.length() && isCodeChar(text.charAt(end))) end++;
        try {
            Inflater inflater = new Inflater();
            inflater.setInput(Base64.getUrlDecoder().decode(text.substring(start, end)));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) throw new DataFormatException("truncated");
                out.write(buf, 0, n);
            }
            inflater.end();
            return parseObject(out.toString(StandardCharsets.UTF_8), "That code is damaged");
        } catch (DataFormatException | IllegalArgumentException e) {
            throw new ProfileException("That code is damaged or incomplete");
        }
    }

    /** Parses plain JSON text that must be an object. */
    public static JsonObject parseObject(String text, String failMessage) throws ProfileException {
        try {
            JsonElement element = JsonParser.parseString(text);
            if (element.isJsonObject()) return element.getAsJsonObject();
        } catch (RuntimeException ignored) {
        }
        throw new ProfileException(failMessage);
    }

    private static boolean isCodeChar(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '_';
    }
}
