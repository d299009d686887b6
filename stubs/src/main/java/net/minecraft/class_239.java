// Stand-in for the game's HitResult: where the crosshair points.
package net.minecraft;

public abstract class class_239 {
}
