// Stand-in for the game's AxeItem: an axe (disables shields on hit).
package net.minecraft;

public class class_1743 extends class_1792 {
}
