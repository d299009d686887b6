package net.valnenia.client.gui.mainmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;

import imgui.ImFont;
import net.minecraft.class_2561;
import net.minecraft.class_642;
import org.junit.jupiter.api.Test;

/**
 * The list's text rules (Session's players tile and name/MOTD cleaning). The blanked strings stay as they are, so
 * a clean text comes out letter-spaced (compared here without its spaces) and an "N/M" count shows nothing.
 */
class ServerListTextTest {
    private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method m = Class.forName(UnlockedServerList.class.getName() + "$Session").getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    private static String players(String label, String status) throws Exception {
        class_642 server = new class_642("s", "s.test");
        server.field_3753 = label == null ? null : class_2561.method_43470(label);
        return (String) call("playersText", new Class<?>[] {class_642.class, String.class}, server, status);
    }

    @Test
    void playersTile() throws Exception {
        assertEquals("-", players("12/100", "UNREACHABLE"));
        assertEquals("-", players(null, "SUCCESSFUL"));
        assertEquals("-", players("  ", "SUCCESSFUL"));
        assertEquals("Full", players(" Full ", "SUCCESSFUL"));
        assertEquals("a/b", players("a/b", "SUCCESSFUL"));
    }

    @Test
    void cleanKeepsAsciiMapsDashesAndEllipsisDropsTheRest() throws Exception {
        Class<?>[] types = {ImFont.class, String.class};
        assertEquals("a-b-c...!", ((String) call("clean", types, null, " a\u2014b\u2013c\u2026\u00e9\u0007! ")).replace(" ", ""));
        assertEquals("", call("clean", types, null, null));
    }
}
