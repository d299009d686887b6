// Stand-in for Minecraft's ClientPlayNetworkHandler: the play connection to one server.
package net.minecraft;

public class class_634 implements class_2547 {
    private final class_310 client;
    private final class_2535 connection;
    private final class_642 serverInfo;

    public class_634(class_310 client, class_2535 connection, class_642 serverInfo) {
        this.client = client;
        this.connection = connection;
        this.serverInfo = serverInfo;
        connection.listener = this;
    }

    public class_642 method_45734() {
        return serverInfo;
    }

    public class_2535 method_48296() {
        return connection;
    }

    /** Joined the server's world: world and player exist now, behind the level loading screen. */
    public void method_11120(class_2678 packet) {
        client.field_1687 = new class_638();
        class_746 player = new class_746();
        player.field_3944 = this;
        client.field_1724 = player;
        client.field_1761 = new class_636(client);
        client.method_1507(new class_3928());
    }

    /** sendChatMessage */
    public void method_45729(String message) {
        System.out.println("[send-chat] " + message);
    }

    /** sendChatCommand: the command without its slash */
    public void method_45730(String command) {
        System.out.println("[send-command] /" + command);
        connection.method_10743(new class_7472(command));
    }

    /** Tab-list entries by player id (stand-in: whoever plays the server fills it). */
    public final java.util.Map<java.util.UUID, class_640> playerList = new java.util.concurrent.ConcurrentHashMap<>();

    /** getPlayerListEntry */
    public class_640 method_2871(java.util.UUID id) {
        return playerList.get(id);
    }

    /** onOpenScreen: a chest menu of the packet's rows becomes the current screen handler and screen */
    public void method_17587(class_3944 packet) {
        class_746 player = client.field_1724;
        class_1707 handler = new class_1707(packet.syncId(), player.method_31548(), packet.type().rows);
        player.field_7512 = handler;
        client.method_1507(new class_476(handler, packet.name()));
        System.out.println("[screen] title: " + packet.name().getString());
    }

    /** onInventory: contents of the player's own handler (0) or of the open menu */
    public void method_11153(class_2649 packet) {
        class_1703 handler = handlerFor(packet.syncId());
        if (handler != null) handler.method_7610(packet.revision(), packet.contents(), packet.cursor());
    }

    /** onScreenHandlerSlotUpdate */
    public void method_11109(class_2653 packet) {
        class_1703 handler = handlerFor(packet.syncId());
        if (handler != null) handler.method_7619(packet.slot(), packet.revision(), packet.stack());
    }

    private class_1703 handlerFor(int syncId) {
        class_746 player = client.field_1724;
        return syncId == 0 ? player.field_7498 : syncId == player.field_7512.field_7763 ? player.field_7512 : null;
    }

    /** onCloseScreen: the menu closes without telling the server again */
    public void method_11089(class_2645 packet) {
        client.field_1724.method_3137();
    }

    /** onGameMessage: a system line goes to chat, an overlay to the action bar */
    public void method_43596(class_7439 packet) {
        if (packet.comp_906()) client.field_1705.method_1758(packet.comp_763(), false);
        else client.field_1705.method_1743().method_1812(packet.comp_763());
    }

    /** onShowDialog */
    public void method_71631(class_11420 packet) {
        client.method_1507(new class_11419(packet.dialog()));
    }
}
