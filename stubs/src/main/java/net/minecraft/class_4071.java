// Stand-in for Minecraft's Overlay (drawn over everything, e.g. while resources reload).
package net.minecraft;

public abstract class class_4071 {
}
