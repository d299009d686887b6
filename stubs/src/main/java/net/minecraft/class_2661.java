// Stand-in for Minecraft's DisconnectS2CPacket: the server ends the session; the client leaves its world.
package net.minecraft;

public record class_2661(class_2561 comp_2325) implements class_2596<class_634> {
    @Override
    public void method_11054(class_634 listener) {
        class_310 client = class_310.method_1551();
        client.field_1724 = null;
        client.field_1687 = null;
        client.field_1761 = null;
        System.out.println("[screen] disconnected: " + comp_2325.getString());
    }
}
