// Stand-in for Minecraft's ServerInfo: a server entry (name, address).
package net.minecraft;

public class class_642 {
    public String field_3752;
    public String field_3761;
    /** playerListSummary: the player names the last list ping sampled */
    public java.util.List<class_2561> field_3762 = java.util.List.of();

    public class_642(String name, String address) {
        field_3752 = name;
        field_3761 = address;
    }
}
