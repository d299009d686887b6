// Stand-in for Minecraft's ProgressScreen.
package net.minecraft;

public class class_424 extends class_437 {
}
