package net.valnenia.client.gui.mainmenu;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Easing helpers of the menu screens. */
@Environment(EnvType.CLIENT)
public final class Minigames {

	private static final float APPROACH_RATE = 12f;

	private Minigames() {
	}

	/** Smoothstep of {@code t}, clamped to 0..1 first. */
	public static float smooth(float t) {
		float k = Math.max(0f, Math.min(1f, t));
		return k * k * (3f - 2f * k);
	}

	/** Moves {@code current} towards {@code target}, exponentially, over {@code dt} seconds. */
	public static float approach(float current, float target, float dt) {
		return current + (target - current) * (1f - (float) Math.exp(-APPROACH_RATE * dt));
	}
}
