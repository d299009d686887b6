package net.valnenia.client.util.pvp;

/** A look direction in degrees. */
public record Rotation(float yaw, float pitch) {
}
