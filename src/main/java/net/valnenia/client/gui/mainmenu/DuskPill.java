/*
 * Draws the glowing pill buttons and text halos of the dusk menus on the menu's background draw
 * list. Each pixel offset is multiplied by the context's scale, so the look holds at any UI size.
 */
package net.valnenia.client.gui.mainmenu;

import imgui.ImDrawList;
import imgui.ImFont;

import net.valnenia.client.gui.EgyptDraw;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** The rounded pill buttons of the dusk menus. */
@Environment(EnvType.CLIENT)
public final class DuskPill {

	private DuskPill() {
	}

	/** The pill's body: dark glass warming to the pass colours with {@code emphasis} (0..1). */
	public static void frame(MenuContext ctx, float x, float y, float w, float h, float emphasis,
							 DuskEmblem.Pass pass, float alpha) {
		ImDrawList bg = ctx.bg();
		float s = ctx.scale();
		// A radius of half the height makes both ends fully round.
		float r = h * 0.5f;
		float e = Math.max(0f, Math.min(1f, emphasis));
		// Example: shimmer 0.5, emphasis 1 and alpha 1 give a glow alpha of 0.16.
		float glow = (0.10f + 0.12f * pass.shimmer()) * e * alpha;
		bg.addRectFilled(x - 3f * s, y - 3f * s, x + w + 3f * s, y + h + 3f * s, EgyptDraw.col(pass.glow(), glow), r + 3f * s);
		// At emphasis 0 the body is the near-black base colour; at 1 it is the pass fill.
		bg.addRectFilled(x, y, x + w, y + h, EgyptDraw.col(EgyptDraw.mix(0xFF121212, pass.fill(), e), 0.92f * alpha), r);
		// A faint sheen over the top 45% of the pill, rounded only at its top corners.
		bg.addRectFilled(x + 2f * s, y + 1f * s, x + w - 2f * s, y + h * 0.45f,
			EgyptDraw.col(0xFFFFFFFF, 0.06f * alpha), r, imgui.flag.ImDrawFlags.RoundCornersTop);
		// Edge alpha runs from 0.25 to 0.80 with emphasis, and the line is never thinner than one
		// pixel.
		bg.addRect(x, y, x + w, y + h, EgyptDraw.col(pass.edge(), (0.25f + 0.55f * e) * alpha), r, 0, Math.max(1f, s));
	}

	/** A soft glow behind letter-spaced text; nothing at {@code alpha} 0. */
	public static void halo(MenuContext ctx, ImFont font, float textX, float textY, float spacing, float alpha,
							String text) {
		if (alpha <= 0.01f) {
			return;
		}
		float d = 1.5f * ctx.scale();
		// Four copies shifted 1.5 scaled pixels left, right, up and down, each at 22% of alpha,
		// blend into a halo.
		float[][] offsets = {{-d, 0f}, {d, 0f}, {0f, -d}, {0f, d}};
		for (float[] o : offsets) {
			ctx.spacedText(ctx.bg(), font, textX + o[0], textY + o[1], spacing, 0xFFFFD27A, 0.22f * alpha, text);
		}
	}
}
