// Stand-in for the game's DimensionType: whether the dimension has sky light.
package net.minecraft;

public record class_2874(boolean comp_642) {
}
