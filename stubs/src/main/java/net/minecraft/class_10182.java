// Stand-in for Minecraft's PlayerPosition: the position a server position packet carries.
package net.minecraft;

public record class_10182(class_243 comp_3148) {
}
