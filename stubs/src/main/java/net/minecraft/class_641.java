// Stand-in for Minecraft's ServerList: the saved servers, in order (kept in memory).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_641 {
    private final List<class_642> servers = new ArrayList<>();

    /** size */
    public int method_2984() { return servers.size(); }

    /** get */
    public class_642 method_2982(int index) { return servers.get(index); }

    /** add (the stand-in keeps hidden entries too) */
    public void method_2987(class_642 server, boolean hidden) { servers.add(server); }
}
