// Stand-in for Minecraft's MessageScreen.
package net.minecraft;

public class class_435 extends class_437 {
}
