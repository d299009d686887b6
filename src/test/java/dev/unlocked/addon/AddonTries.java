package dev.unlocked.addon;

import static net.valnenia.client.Tries.check;
import static net.valnenia.client.Tries.shown;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_500;
import net.minecraft.class_642;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.valnenia.client.addon.AddonManager;
import net.valnenia.client.config.FriendStore;
import net.valnenia.client.config.ModuleConfigStore;
import net.valnenia.client.module.ModuleRegistry;
import net.valnenia.client.module.setting.BooleanSetting;

/** Scenarios of the Unlocked addon, run by AddonTest through the launcher after the start. */
public final class AddonTries {
    private static final class_2680 AIR = class_2246.field_10124.method_9564();
    private static final class_2680 STONE = new class_2248("stone").method_9564();

    private AddonTries() {}

    /** AddonManager loaded the addon from its entrypoint and it registered its modules, on as saved. */
    public static void addonLoaded() {
        List<String> addons = AddonManager.addons().stream().map(a -> a.getClass().getName() + " " + a.name()).toList();
        check(addons.contains("dev.unlocked.addon.UnlockedAddon Unlocked"), "addons " + addons);
        check(ModuleRegistry.get(TunnelBaseFinderModule.class).isEnabled(), "Tunnel Base Finder not on as saved");
        check(ModuleRegistry.get(SuspiciousEspModule.class).isEnabled(), "Suspicious ESP not on as saved");
    }

    /**
     * A 1x2 tunnel at the Below Y limit and a 2x2 one are reported with marks and boxes; a cave, a run one
     * short of Min Length and a tunnel one above Below Y are not. With 2x2 Tunnels off the 2x2 one goes.
     */
    public static void tunnels() {
        ModuleRegistry.get(SuspiciousEspModule.class).setEnabled(false);
        ModuleRegistry.get(TunnelBaseFinderModule.class).setEnabled(true);
        class_638 world = world();
        fill(world, 18, 20, 20, 29, 21, 20, AIR);
        fill(world, 20, -30, 2, 21, -29, 13, AIR);
        fill(world, 2, -10, 18, 5, -8, 31, AIR);
        fill(world, 34, -40, 40, 42, -39, 40, AIR);
        fill(world, 34, 21, 8, 45, 22, 8, AIR);
        String chat = run(40);
        check(lines(chat, "Tunnel Finder") == 2 && chat.contains("Tunnel (12 blocks) §7at §f18 20 20")
                && chat.contains("Tunnel (12 blocks) §7at §f20 -30 2"), chat);
        check(lastQuads == 2 && lastLines == 24, "drew " + lastQuads + " chunk marks, " + lastLines + " box lines");

        ((BooleanSetting) setting(ModuleRegistry.get(TunnelBaseFinderModule.class), "wide")).set(false);
        chat = run(40);
        check(lines(chat, "Tunnel Finder") == 1 && chat.contains("at §f18 20 20"), chat);
        check(lastQuads == 1 && lastLines == 12, "drew " + lastQuads + " chunk marks, " + lastLines + " box lines");
    }

    /**
     * Player-made blocks below Below Y are found and counted per chunk, blocks at or above it are not; only
     * a chunk with Min Blocks of them is marked and reported.
     */
    public static void suspicious() {
        ModuleRegistry.get(TunnelBaseFinderModule.class).setEnabled(false);
        ModuleRegistry.get(SuspiciousEspModule.class).setEnabled(true);
        class_638 world = world();
        fill(world, 2, -40, 34, 2, -40, 34, new class_2248("crafting_table").method_9564());
        fill(world, 3, -40, 34, 3, -40, 34, new class_2248("furnace").method_9564());
        fill(world, 4, -40, 34, 4, -40, 34, new class_2248("wall_torch").method_9564());
        fill(world, 20, -1, 40, 21, -1, 40, new class_2248("white_stained_glass").method_9564());
        fill(world, 22, 0, 40, 22, 0, 40, new class_2248("chest").method_9564());
        fill(world, 34, 5, 20, 38, 5, 20, new class_2248("crafting_table").method_9564());
        fill(world, 40, -20, 20, 44, -20, 20, new class_2248("redstone_ore").method_9564());
        String chat = run(60);
        Map<Long, Integer> counts = ModuleRegistry.get(SuspiciousEspModule.class).counts();
        check(counts.equals(Map.of(class_1923.method_8331(0, 2), 3, class_1923.method_8331(1, 2), 2)), "counts " + counts);
        check(lines(chat, "Suspicious ESP") == 1 && chat.contains("3 suspicious blocks §7at §f8 -40 40"), chat);
        check(lastQuads == 1 && lastLines == 5 * 12, "drew " + lastQuads + " chunk marks, " + lastLines + " box lines");
    }

    /**
     * Custom Screens off: the multiplayer screen stays vanilla. Turned on by a profile: the list switched off
     * by a crash is tried again and takes the screen (its open-guard file is written). Off again: vanilla.
     */
    public static void customScreens() {
        class_310 mc = class_310.method_1551();
        Path guard = Path.of("config/anubis/.serverlist-open"), off = Path.of("config/anubis/.serverlist-off");
        check(!CustomScreensModule.on() && Files.exists(off), "Custom Screens on, or the list not switched off at start");
        mc.method_1507(new class_500(null));
        check(!Files.exists(guard), "the Unlocked list with Custom Screens off");
        screens(true);
        check(CustomScreensModule.on() && !Files.exists(off), "turning Custom Screens on did not try the list again");
        mc.method_1507(new class_500(null));
        check(Files.exists(guard), "no Unlocked list with Custom Screens on");
        mc.method_1507(null);
        check(!Files.exists(guard), "guard left after the list closed");
        screens(false);
        mc.method_1507(new class_500(null));
        check(!CustomScreensModule.on() && !Files.exists(guard), "the Unlocked list after Custom Screens went off");
        mc.method_1507(null);
    }

    private static void screens(boolean on) {
        ModuleConfigStore.getInstance().applyProfile(
                JsonParser.parseString("{\"modules\": {\"custom-screens\": {\"enabled\": " + on + "}}}").getAsJsonObject());
    }

    /** Of the players the list ping sampled on a listed server, the friends; none for a server not listed. */
    public static void friendsOnServer() {
        FriendStore.getInstance().add("Alice");
        class_500 screen = new class_500(null);
        class_642 server = new class_642("Example", "play.example.net");
        server.field_3762 = List.of(class_2561.method_43470("Bob"), class_2561.method_43470("alice"));
        screen.method_2529().method_2987(server, false);
        class_310.method_1551().method_1507(screen);
        check(ChatClient.friendsOn("play.example.net").equals(List.of("alice")), "friends " + ChatClient.friendsOn("play.example.net"));
        check(ChatClient.friendsOn("other.example.net").isEmpty(), "friends on a server not listed");
        class_310.method_1551().method_1507(null);
    }

    private static long lastQuads, lastLines;

    /** Stone from the bottom to y 40 over chunks 0..2 x 0..2, the player standing on it in the middle chunk. */
    private static class_638 world() {
        class_310 mc = class_310.method_1551();
        class_638 world = new class_638();
        mc.field_1687 = world;
        fill(world, 0, -64, 0, 47, 40, 47, STONE);
        class_746 player = new class_746();
        player.method_5814(24.5, 41, 24.5);
        mc.field_1724 = player;
        mc.field_1773.method_19418().set(player.method_33571(), 0f, 60f);
        return world;
    }

    private static void fill(class_638 world, int x0, int y0, int z0, int x1, int y1, int z1, class_2680 state) {
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++) world.method_8501(new class_2338(x, y, z), state);
    }

    /** Runs the ticks and one frame; returns what was shown, and keeps what the frame drew. */
    private static String run(int ticks) {
        class_310 mc = class_310.method_1551();
        return shown(() -> {
            for (int i = 0; i < ticks; i++) mc.method_1574();
            long quads = RenderSystem.quadsDrawn, lines = RenderSystem.linesDrawn;
            mc.method_1523(false);
            lastQuads = RenderSystem.quadsDrawn - quads;
            lastLines = RenderSystem.linesDrawn - lines;
        });
    }

    private static long lines(String shown, String tag) {
        return shown.lines().filter(l -> l.startsWith("[chat]") && l.contains(tag)).count();
    }

    private static Object setting(net.valnenia.client.module.ClientModule module, String id) {
        return module.settings().stream().filter(s -> s.id().equals(id)).findFirst().orElseThrow();
    }
}
