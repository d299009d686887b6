package net.valnenia.client.gui.mainmenu;

import imgui.ImDrawList;
import imgui.ImFont;
import imgui.ImGui;

import net.valnenia.client.gui.EgyptDraw;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;

/**
 * One menu screen's frame state for drawing with ImGui draw lists: the background list, display size, scale, time,
 * mouse and click, the four menu fonts, and text drawn and measured with ARGB colours.
 *
 * <p>The fonts are ImGui's current font drawn at four sizes (scaled with the UI).
 */
@Environment(EnvType.CLIENT)
public final class MenuContext {

	private static final float NAME_PX = 26f;
	private static final float BODY_PX = 16f;
	private static final float ITEM_PX = 19f;
	private static final float TAG_PX = 13f;

	private ImDrawList bg;
	private float displayW;
	private float displayH;
	private float scale = 1f;
	private float time;
	private float dt;
	private float mouseX;
	private float mouseY;
	private boolean clicked;
	private long fontPtr;
	private ImFont nameFont;
	private ImFont bodyFont;
	private ImFont itemFont;
	private ImFont tagFont;

	/** For {@code screen}; {@code onBack} and {@code onAction} are the menu's own actions, which nothing here runs. */
	public MenuContext(class_437 screen, Runnable onBack, Runnable onAction) {
	}

	public void begin(ImDrawList bg, ImDrawList fg, float displayW, float displayH, float scale, float time, float dt,
					  float mouseX, float mouseY, boolean clicked) {
		this.bg = bg;
		this.displayW = displayW;
		this.displayH = displayH;
		this.scale = scale;
		this.time = time;
		this.dt = dt;
		this.mouseX = mouseX;
		this.mouseY = mouseY;
		this.clicked = clicked;
		long ptr = ImGui.getFont().ptr;
		if (ptr != fontPtr) {
			fontPtr = ptr;
			nameFont = new ImFont(ptr);
			bodyFont = new ImFont(ptr);
			itemFont = new ImFont(ptr);
			tagFont = new ImFont(ptr);
		}
	}

	public ImDrawList bg() {
		return bg;
	}

	/** The mouse from the display's middle, -1..1 each way (parallax). */
	public float lookX() {
		return Math.max(-1f, Math.min(1f, (mouseX - displayW * 0.5f) / Math.max(1f, displayW * 0.5f)));
	}

	public float lookY() {
		return Math.max(-1f, Math.min(1f, (mouseY - displayH * 0.5f) / Math.max(1f, displayH * 0.5f)));
	}

	public ImFont nameFont() {
		return nameFont;
	}

	public ImFont bodyFont() {
		return bodyFont;
	}

	public ImFont itemFont() {
		return itemFont;
	}

	public ImFont tagFont() {
		return tagFont;
	}

	/** The pixel size {@code font} is drawn at. */
	private float size(ImFont font) {
		float px = font == nameFont ? NAME_PX : font == bodyFont ? BODY_PX : font == itemFont ? ITEM_PX
			: font == tagFont ? TAG_PX : font.getFontSize();
		return px * scale;
	}

	/** {@code text} at (x, y) in ARGB {@code argb} (-1 is white) with its alpha times {@code alpha}. */
	public void text(ImDrawList dl, ImFont font, float x, float y, int argb, float alpha, String text) {
		dl.addText(font, size(font), x, y, EgyptDraw.col(argb, alpha), text);
	}

	public float textHeight(ImFont font) {
		return size(font);
	}

	public float textWidth(ImFont font, String text) {
		return font.calcTextSizeAX(size(font), Float.MAX_VALUE, 0f, text);
	}

	/** Width of {@code text} with {@code spacing} pixels between its characters. */
	public float spacedWidth(ImFont font, String text, float spacing) {
		float w = 0f;
		for (int i = 0; i < text.length(); i++) {
			w += textWidth(font, text.substring(i, i + 1)) + (i > 0 ? spacing : 0f);
		}
		return w;
	}

	public void spacedText(ImDrawList dl, ImFont font, float x, float y, float spacing, int argb, float alpha,
						   String text) {
		for (int i = 0; i < text.length(); i++) {
			String c = text.substring(i, i + 1);
			text(dl, font, x, y, argb, alpha, c);
			x += textWidth(font, c) + spacing;
		}
	}

	/** Whether the mouse is in the rectangle. */
	public boolean inside(float x, float y, float w, float h) {
		return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
	}

	public float scale() {
		return scale;
	}

	public float time() {
		return time;
	}

	public float dt() {
		return dt;
	}

	public float mouseY() {
		return mouseY;
	}

	public boolean clicked() {
		return clicked;
	}
}
