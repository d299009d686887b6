package net.valnenia.client.config;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

// Server addresses as a player types them ("play.example.net", "Example.net:25566", "[::1]")
// and how well a pinned address matches the server just joined.
@Environment(EnvType.CLIENT)
public final class ServerAddresses {

    private static final int DEFAULT_PORT = 25565;
    // host or [ipv6], then an optional :port.
    private static final Pattern ADDRESS = Pattern.compile("(\\[[0-9a-f:.]+\\]|[a-z0-9_.-]+)(?::(\\d{1,5}))?");
    private static final Pattern LABEL = Pattern.compile("[a-z0-9_]([a-z0-9_-]{0,61}[a-z0-9_])?");

    private ServerAddresses() {
    }

    // A host (lower case, no trailing dot) and its port. toString() is the stored form, with the
    // port left out when it is the default one, and parse(toString()) gives the same address.
    @Environment(EnvType.CLIENT)
    public record Address(String host, int port) {
        @Override
        public String toString() {
            return port == DEFAULT_PORT ? host : host + ":" + port;
        }
    }

    // null when the text is not a server address.
    public static Address parse(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = ADDRESS.matcher(text.trim().toLowerCase(Locale.ROOT));
        if (!matcher.matches()) {
            return null;
        }
        String host = matcher.group(1);
        int port = matcher.group(2) == null ? DEFAULT_PORT : Integer.parseInt(matcher.group(2));
        if (port < 1 || port > 65535) {
            return null;
        }
        if (host.startsWith("[")) {
            return new Address(host, port);
        }
        if (host.endsWith(".")) {
            host = host.substring(0, host.length() - 1);
        }
        if (host.isEmpty() || host.length() > 253) {
            return null;
        }
        for (String label : host.split("\\.", -1)) {
            if (!LABEL.matcher(label).matches()) {
                return null;
            }
        }
        return new Address(host, port);
    }

    // How well a pinned entry matches the joined server: 0 no match, 1 the entry is a parent
    // domain of the joined host ("example.net" for "mc.example.net"), 2 the same host. The ports
    // must be equal either way.
    public static int score(Address entry, Address joined) {
        if (entry == null || joined == null || entry.port() != joined.port()) {
            return 0;
        }
        if (entry.host().equals(joined.host())) {
            return 2;
        }
        return joined.host().endsWith("." + entry.host()) && !entry.host().startsWith("[") ? 1 : 0;
    }
}
