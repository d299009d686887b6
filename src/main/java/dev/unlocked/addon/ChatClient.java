package dev.unlocked.addon;

import java.util.ArrayList;
import java.util.List;

import net.valnenia.client.config.FriendStore;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_500;
import net.minecraft.class_641;
import net.minecraft.class_642;

/**
 * The addon's lines in the local chat, and which friends are playing on a listed server (among the player
 * names its last list ping sampled).
 */
public final class ChatClient {
    private ChatClient() {}

    /** A raw line (§ codes allowed) in the local chat, added on the client thread. */
    public static void chatLine(String line) {
        class_310.method_1551().execute(() -> chatLineNow(line));
    }

    /** A raw line (§ codes allowed) in the local chat, added at once. */
    public static void chatLineNow(String line) {
        class_310.method_1551().field_1705.method_1743().method_1812(class_2561.method_43470(line));
    }

    /** The friends seen on that server by the list ping of the open server list; empty, never null. */
    public static List<String> friendsOn(String address) {
        List<String> names = new ArrayList<>();
        if (class_310.method_1551().field_1755 instanceof class_500 screen) {
            class_641 servers = screen.method_2529();
            for (int i = 0; i < servers.method_2984(); i++) {
                class_642 server = servers.method_2982(i);
                if (!address.equals(server.field_3761) || server.field_3762 == null) continue;
                for (class_2561 player : server.field_3762) {
                    String name = player.getString();
                    if (FriendStore.getInstance().isFriend(name) && !names.contains(name)) names.add(name);
                }
            }
        }
        return names;
    }
}
