// Stand-in for Minecraft's MultiplayerScreen: the server list and its buttons (join, edit, delete, direct, add, refresh, back).
package net.minecraft;

public class class_500 extends class_437 {
    private final class_437 parent;
    /**
     * Starts empty and never touches disk in this stub, unlike Minecraft, which loads the saved
     * servers file on init.
     */
    private final class_641 servers = new class_641();
    /** serverListWidget */
    protected class_4267 field_3043;
    /** the join, edit and delete buttons */
    private class_4185 field_3050;
    private class_4185 field_3041;
    private class_4185 field_3047;

    public class_500(class_437 parent) {
        this.parent = parent;
    }

    /** getServerList */
    public class_641 method_2529() { return servers; }

    /** init: the list widget and the buttons */
    @Override
    protected void method_25426() {
        field_3043 = new class_4267(this, servers);
        int x = field_22789 / 2 - 154;
        int y = field_22790 - 52;
        field_3050 = method_37063(button(x, y, "selectServer.select", b -> {
            if (field_3043.method_25334() != null) method_2548(field_3043.method_25334().method_20133());
        }));
        method_37063(button(x + 104, y, "selectServer.direct", b -> open(new class_420())));
        method_37063(button(x + 208, y, "selectServer.add",
                b -> open(new class_422(class_2561.method_43471("manageServer.add.title"), new class_642("", "")))));
        field_3041 = method_37063(button(x, y + 24, "selectServer.edit", b -> open(new class_422(
                class_2561.method_43471("manageServer.edit.title"), field_3043.method_25334().method_20133()))));
        field_3047 = method_37063(button(x + 78, y + 24, "selectServer.delete", b -> {
            class_642 server = field_3043.method_25334().method_20133();
            // No answer callback here, so confirming deletes nothing, unlike Minecraft.
            open(new class_410(class_2561.method_43471("selectServer.deleteQuestion"), class_2561.method_43470(server.field_3752)));
        }));
        method_37063(button(x + 156, y + 24, "selectServer.refresh", b -> open(new class_500(parent))));
        method_37063(button(x + 234, y + 24, "gui.back", b -> open(parent)));
        updateButtons();
    }

    /** Join, edit and delete need a selected server. */
    void updateButtons() {
        boolean chosen = field_3043.method_25334() != null;
        field_3050.field_22763 = chosen;
        field_3041.field_22763 = chosen;
        field_3047.field_22763 = chosen;
    }

    /** connect */
    public void method_2548(class_642 server) {
        open(new class_412(server));
    }

    private static class_4185 button(int x, int y, String key, class_4185.class_4241 onPress) {
        return new class_4185(x, y, 100, 20, class_2561.method_43471(key), onPress);
    }

    private static void open(class_437 screen) {
        class_310.method_1551().method_1507(screen);
    }
}
