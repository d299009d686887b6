// Stand-in for Minecraft's ServerInfo: a server entry (name, address) and what its last list ping found.
package net.minecraft;

public class class_642 {
    public String field_3752;
    public String field_3761;
    /** playerListSummary: the player names the last list ping sampled */
    public java.util.List<class_2561> field_3762 = java.util.List.of();
    /** ping (ms), playerCountLabel, label (the MOTD), version */
    public long field_3758;
    public class_2561 field_3753;
    public class_2561 field_3757;
    public class_2561 field_3760;
    private byte[] favicon;
    private class_9083 status = class_9083.field_47880;

    public class_642(String name, String address) {
        field_3752 = name;
        field_3761 = address;
    }

    /** getFavicon: the server's PNG icon bytes, or null */
    public byte[] method_49306() { return favicon; }

    /** setFavicon */
    public void method_49305(byte[] png) { favicon = png; }

    /** getStatus */
    public class_9083 method_55825() { return status; }

    /** setStatus */
    public void method_55824(class_9083 status) { this.status = status; }

    /** Status: INITIAL, PINGING, UNREACHABLE, INCOMPATIBLE, SUCCESSFUL */
    public enum class_9083 {
        field_47880, field_47881, field_47882, field_47883, field_47884
    }
}
