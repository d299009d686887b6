// Stand-in for Minecraft's Element: something on a screen that takes input.
package net.minecraft;

public interface class_364 {
}
