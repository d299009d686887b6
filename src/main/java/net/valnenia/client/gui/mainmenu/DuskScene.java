/*
 * Paints the dusk backdrop back to front, so each layer covers the ones before it: sky gradient,
 * stars, sun with halo, sand, pyramids, then the horizon line. lookX and lookY, each -1..1, shift
 * the layers in the opposite direction. Stars move 4, the sun 8 and the pyramids 22 scaled pixels,
 * so nearer layers move more.
 */
package net.valnenia.client.gui.mainmenu;

import imgui.ImDrawList;

import net.valnenia.client.gui.EgyptDraw;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** The dusk background of the menus: sky, sun, stars, desert and pyramids, shifted a little with the mouse. */
@Environment(EnvType.CLIENT)
public final class DuskScene {

	private DuskScene() {
	}

	/** The horizon's height on a display {@code displayH} pixels tall. */
	public static float horizon(float displayH) {
		// Example: a 1080 px display puts the horizon at 669.6.
		return displayH * 0.62f;
	}

	public static void draw(ImDrawList dl, float dw, float dh, float scale, float timeSec, float horizonY, float sunX,
							float sunY, float sunRadius, float lookX, float lookY) {
		float far = 8f * scale;
		float near = 22f * scale;
		int top = EgyptDraw.col(0xFF120C2A, 1f);
		int low = EgyptDraw.col(0xFFE0703A, 1f);
		// The dark colour fills the top corners and fades into the warm one at the horizon.
		dl.addRectFilledMultiColor(0, 0, dw, horizonY, top, top, low, low);
		for (int i = 0; i < 60; i++) {
			// Multiplying the index and taking it mod 1000 scatters stars the same way every
			// frame; i = 1 lands at 0.919 of the width.
			float sx = (i * 7919 % 1000) / 1000f * dw - lookX * far * 0.5f;
			float sy = (i * 104729 % 1000) / 1000f * horizonY * 0.6f - lookY * far * 0.5f;
			// Alpha swings between 0 and 0.7, and the index offsets each star's phase.
			float twinkle = 0.35f + 0.35f * (float) Math.sin(timeSec * 1.7f + i);
			dl.addCircleFilled(sx, sy, (1f + (i % 3) * 0.4f) * scale, EgyptDraw.col(0xFFFFF4E0, twinkle), 8);
		}
		float cx = sunX - lookX * far;
		float cy = sunY - lookY * far;
		// Largest ring first, the outermost 2.4 times the sun's radius; the 6% layers add up, so
		// the halo brightens towards the sun.
		for (int ring = 4; ring >= 1; ring--) {
			dl.addCircleFilled(cx, cy, sunRadius * (1f + ring * 0.35f), EgyptDraw.col(0xFFFFB85C, 0.06f), 64);
		}
		dl.addCircleFilled(cx, cy, sunRadius, EgyptDraw.col(0xFFFFD890, 1f), 64);
		int sand = EgyptDraw.col(0xFF2A1A12, 1f);
		int deep = EgyptDraw.col(0xFF0E0806, 1f);
		// Sand comes after the sun, so any part of the sun below the horizon is covered.
		dl.addRectFilledMultiColor(0, horizonY, dw, dh, sand, sand, deep, deep);
		float px = dw * 0.22f - lookX * near;
		float big = dh * 0.20f;
		pyramid(dl, px, horizonY, big);
		// The second pyramid is 0.7 times as tall and starts 1.4 big-heights to the right of the
		// first.
		pyramid(dl, px + big * 1.4f, horizonY, big * 0.7f);
		pyramid(dl, dw * 0.80f - lookX * near, horizonY, big * 0.85f);
		dl.addLine(0, horizonY, dw, horizonY, EgyptDraw.col(0xFFFFC070, 0.35f), Math.max(1f, scale));
	}

	private static void pyramid(ImDrawList dl, float x, float baseY, float height) {
		// A base half-width of 1.1 times the height gives a squat shape.
		float half = height * 1.1f;
		dl.addTriangleFilled(x - half, baseY, x, baseY - height, x + half, baseY, EgyptDraw.col(0xFF1A120E, 1f));
		// A lighter right face from the apex down to the base between 35% and 100% of the
		// half-width.
		dl.addTriangleFilled(x, baseY - height, x + half, baseY, x + half * 0.35f, baseY,
			EgyptDraw.col(0xFF3A2616, 1f));
	}
}
