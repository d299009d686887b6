// Stand-in for Minecraft's MultiplayerServerListWidget: one entry per saved server, at most one selected.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_4267 {
    private final class_500 screen;
    private final List<class_4270> entries = new ArrayList<>();
    private class_4270 selected;

    public class_4267(class_500 screen, class_641 servers) {
        this.screen = screen;
        for (int i = 0; i < servers.method_2984(); i++) entries.add(new class_4270(servers.method_2982(i)));
    }

    /** children */
    public List<class_4270> method_25396() { return entries; }

    /** setSelected: the screen updates its buttons */
    public void method_25313(class_4270 entry) {
        selected = entry;
        screen.updateButtons();
    }

    /** getSelectedOrNull */
    public class_4270 method_25334() { return selected; }

    /** ServerEntry */
    public static class class_4270 {
        private final class_642 server;

        public class_4270(class_642 server) {
            this.server = server;
        }

        /** getServer */
        public class_642 method_20133() { return server; }
    }
}
