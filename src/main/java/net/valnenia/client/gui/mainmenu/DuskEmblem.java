package net.valnenia.client.gui.mainmenu;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** The dusk emblem's sun-gold colours as the menu buttons use them. */
@Environment(EnvType.CLIENT)
public final class DuskEmblem {

	/** ARGB colours of one button: fill, edge and glow; {@code shimmer} 0..1 moves with time. */
	public record Pass(int fill, int edge, int glow, float shimmer) {
	}

	private DuskEmblem() {
	}

	/** The colours for a button; {@code phase} offsets its shimmer from the others'. */
	public static Pass buttonPass(MenuContext ctx, int phase) {
		float shimmer = 0.5f + 0.5f * (float) Math.sin(ctx.time() * 2.2f + phase);
		return new Pass(0xFF3A2A12, 0xFFE8B64A, 0xFFFFC65C, shimmer);
	}
}
