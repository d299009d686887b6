/*
 * Replaces the drawing of the class_500 screen with an ImGui-rendered server list while keeping
 * the vanilla screen underneath as the source of data and actions. install registers a screen-init
 * hook that creates one Session per screen instance, stores it in ACTIVE, and hands Session.draw
 * to ImGuiManager on every init. Each frame, Session.frame moves the vanilla widgets off-screen,
 * then draws the background, header buttons, scrolling server cards, footer and any overlay.
 * Clicks are sent back to the screen's own buttons and list through reflection and queued tasks. A
 * guard file marks an open list; any exception in a frame sets failed and re-inits the screen so
 * the vanilla widgets are used.
 */
package net.valnenia.client.gui.mainmenu;

import dev.unlocked.addon.ChatClient;
import dev.unlocked.addon.CustomScreensModule;

import imgui.ImDrawList;
import imgui.ImFont;
import imgui.ImFontGlyph;
import imgui.ImGui;
import imgui.ImGuiIO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

import net.valnenia.client.event.impl.TickEvent;
import net.valnenia.client.gui.EgyptDraw;
import net.valnenia.client.gui.ThemeImages;
import net.valnenia.client.imgui.ImGuiManager;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4267;
import net.minecraft.class_437;
import net.minecraft.class_500;
import net.minecraft.class_641;
import net.minecraft.class_642;

import org.lwjgl.system.MemoryUtil;

/**
 * Unlocked server list, drawn over the vanilla multiplayer screen.
 *
 * <p>One open saves {@code .serverlist-open}; closing the screen or shutting
 * the game down removes it, so finding it at the next launch means the game
 * crashed with the list open. The replacement is then disabled and a chat
 * notice tells you about it.
 */
public final class UnlockedServerList {
	/**
	 * Keyed by screen instance with weak keys, so a screen whose remove event never fires can
	 * still be collected along with its entry. draw treats presence here as proof that its session
	 * is still the live one.
	 */
	private static final Map<class_437, Session> ACTIVE = new WeakHashMap<>();
	/**
	 * Makes install idempotent; it is only read and written inside the synchronized install.
	 */
	private static boolean installed;
	/**
	 * Set by a crash in any session's frame and never cleared in this class, so every later init
	 * skips the replacement for the rest of the run.
	 */
	private static boolean failed;

	/**
	 * Exists while at least one session is in ACTIVE; finding it in install means clearGuard never
	 * ran last time.
	 */
	private static final Path GUARD = Paths.get("config", "anubis", ".serverlist-open");

	/**
	 * Persistent opt-out: while it exists install sets disabled, and only retry deletes it.
	 */
	private static final Path DISABLED = Paths.get("config", "anubis", ".serverlist-off");

	/**
	 * Read by the init hook on each screen init and cleared by retry outside install's lock;
	 * volatile makes that write visible to other threads.
	 */
	private static volatile boolean disabled;

	/**
	 * Set by install only when a leftover guard was found; the tick listener clears it after
	 * posting the chat notice once.
	 */
	private static boolean tellAfterCrash;

	private UnlockedServerList() {
	}

	public static synchronized void install() {
		// A repeat call returns here, so the screen hook, tick listener and shutdown hook are each
		// registered once.
		if (installed) {
			return;
		}
		installed = true;
		try {
			// DISABLED is written before GUARD is deleted; if the write throws, the catch skips
			// the delete, and the next launch sees the guard again and retries.
			if (Files.exists(GUARD)) {
				Files.createDirectories(DISABLED.getParent());
				Files.writeString(DISABLED,
					"crashed " + Files.getLastModifiedTime(GUARD));
				Files.deleteIfExists(GUARD);
				tellAfterCrash = true;
				System.out.println("[Unlocked] Server list crashed last time -> using the normal Minecraft server list");
			}
			// Read after the crash branch, so a disable file written just now takes effect in this
			// launch as well.
			disabled = Files.exists(DISABLED);
		} catch (IOException | RuntimeException ignored) {
		}
		// Deletes the guard on a normal JVM exit even if no remove event ran for an open screen.
		Runtime.getRuntime().addShutdownHook(new Thread(UnlockedServerList::clearGuard, "Unlocked server list guard"));
		if (tellAfterCrash) {
			// The listener is keyed by the GUARD path. It waits for a tick where the client's
			// field_1724 is non-null, and the flag check plus reset makes it post only once.
			TickEvent.TYPE.listen(GUARD, after -> {
				class_310 mc = class_310.method_1551();
				if (tellAfterCrash && mc.field_1724 != null) {
					tellAfterCrash = false;
					ChatClient.chatLineNow(
						"\u00a77[\u00a7fUnlocked\u00a77] \u00a7fThe Unlocked server list crashed last time, so the normal Minecraft server list is used. Turn \u00a7eCustom Screens\u00a7f off and on to try it again.");
				}
			});
		}
		// Fires on every screen init, including repeated inits of the same instance; those reuse
		// the stored Session, so scroll, selection, hover state and the icon cache survive.
		ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
			// These checks run on each init, so toggling the module or a crash takes effect the
			// next time a screen initializes.
			if (failed || disabled || !CustomScreensModule.on()) {
				return;
			}
			if (!(screen instanceof class_500)) {
				return;
			}
			Session existing = ACTIVE.get(screen);
			Session session = existing != null ? existing : new Session((class_500) screen);
			ACTIVE.put(screen, session);
			// The draw callback is handed over again on every init, not only when the session is
			// created.
			ImGuiManager.getInstance().activate(session::draw);
			// The guard write and remove listener happen only on the first init of an instance, so
			// re-inits do not stack remove listeners.
			if (existing == null) {
				setGuard();
				ScreenEvents.remove(screen).register(removed -> {
					// Frees that session's textures. The guard is cleared only when ACTIVE is
					// empty, so two open screens keep it until both are gone.
					Session gone = ACTIVE.remove(removed);
					if (gone != null) {
						gone.freeIcons();
					}
					if (ACTIVE.isEmpty()) {
						clearGuard();
					}
				});
			}
		});
	}

	/** Puts the replacement back after a crash disabled it. */
	public static void retry() {
		// The flag is cleared before the file delete, so the next init uses the replacement even
		// if the delete fails.
		disabled = false;
		try {
			Files.deleteIfExists(DISABLED);
		} catch (IOException | RuntimeException ignored) {
		}
	}

	private static void setGuard() {
		// Write errors are swallowed; the only effect is that a crash while this screen is open
		// goes unnoticed at the next launch.
		try {
			Files.createDirectories(GUARD.getParent());
			Files.writeString(GUARD, "open");
		} catch (IOException | RuntimeException ignored) {
		}
	}

	private static void clearGuard() {
		try {
			Files.deleteIfExists(GUARD);
		} catch (IOException | RuntimeException ignored) {
		}
	}

	/**
	 * Per-screen state: layout, scroll, selection, hover easing, decoded icon textures and the
	 * reflective overlay handles.
	 */
	private static final class Session {
		private static final String SMALL_CAPS = "";
		private static final String LOOKALIKES = "";
		private static final String LOOKALIKE_ASCII = "";
		/**
		 * Limit on fresh icon decodes per frame; frame resets iconUploads to 0 before anything is
		 * drawn.
		 */
		private static final int ICON_BUDGET = 3;
		/**
		 * When the cache holds more than this many entries, icon() retires all of them and
		 * rebuilds lazily within the per-frame budget.
		 */
		private static final int ICON_CACHE_MAX = 400;
		/**
		 * Icons wider or taller than ICON_MAX_DIM, or longer than ICON_MAX_BYTES, are not decoded
		 * and are cached as null.
		 */
		private static final int ICON_MAX_DIM = 512;
		private static final int ICON_MAX_BYTES = 256 * 1024;
		final class_500 screen;
		final MenuContext ctx;

		/**
		 * Origin of the animation clock. The session outlives re-inits, so the fade-in does not
		 * replay when the screen is re-initialized.
		 */
		final long openedAt = System.nanoTime();
		/**
		 * Hover easing values from 0 to 1, keyed by widget key strings. Entries are never removed.
		 */
		final Map<String, Float> hover = new HashMap<>();

		/**
		 * Identity map keyed by the byte array reference from method_49306, not its contents, so
		 * identical bytes in a new array count as a new icon. A null value records a failed decode
		 * so it is not retried.
		 */
		final Map<byte[], ThemeImages.Texture> icons = new IdentityHashMap<>();

		int iconUploads;

		/**
		 * Index into the screen's server list, or -1 for none. frame range-checks it each frame
		 * because the list can shrink.
		 */
		int selected = -1;

		/**
		 * Drawn offset, eased toward scrollTarget each frame; scrollTarget is clamped to the
		 * scrollable range.
		 */
		float scroll;

		float scrollTarget;

		/** Overlay found on the screen by reflection; null when there is none. */
		Object overlay;

		/**
		 * Resolved from the overlay's own class, so render and takesPointer must be declared
		 * there, not only inherited.
		 */
		Method overlayRender;

		Method overlayPointer;

		/**
		 * Set on the first lookup attempt, whether or not it succeeds, so reflection runs at most
		 * once per session.
		 */
		boolean overlayLooked;

		Session(class_500 screen) {
			this.screen = screen;
			// MenuContext is given two empty runnables.
			this.ctx = new MenuContext(screen, () -> {
			}, () -> {
			});
		}

		void draw() {
			class_310 mc = class_310.method_1551();
			// Skips the frame unless the client's field_1755 is this screen and this session is
			// still mapped to it, so a callback left from a removed or replaced session draws
			// nothing.
			if (mc.field_1755 != screen || ACTIVE.get(screen) != this) {
				return;
			}
			try {
				frame(mc);
			} catch (RuntimeException | LinkageError crash) {
				failed = true;
				ACTIVE.remove(screen);
				freeIcons();
				screen.method_25423(screen.field_22789, screen.field_22790);
			}
		}

		private void frame(class_310 mc) {
			ImGuiIO io = ImGui.getIO();
			float dw = io.getDisplaySizeX();
			float dh = io.getDisplaySizeY();
			float s = ImGuiManager.getInstance().uiScale();
			float now = (System.nanoTime() - openedAt) / 1_000_000_000f;
			iconUploads = 0;
			// While an overlay takes the pointer, the mouse is parked at -10000,-10000 and clicks
			// are off, so nothing beneath it hovers or fires.
			boolean modal = overlayTakesPointer();
			float mx = modal ? -10_000f : io.getMousePosX();
			float my = modal ? -10_000f : io.getMousePosY();
			// dt is floored at 0.001, so easing and scroll smoothing always advance by a non-zero
			// step.
			ctx.begin(ImGui.getBackgroundDrawList(), ImGui.getForegroundDrawList(), dw, dh, s, now,
				Math.max(0.001f, io.getDeltaTime()), mx, my, !modal && ImGui.isMouseClicked(0));
			// Runs every frame, so widgets added by a later init are also moved away.
			hideVanilla();
			ImDrawList bg = ctx.bg();
			float gy = DuskScene.horizon(dh);
			DuskScene.draw(bg, dw, dh, s, now, gy, dw * 0.5f, dh * 0.18f, 110f * s, ctx.lookX(), ctx.lookY());
			bg.addRectFilled(0, 0, dw, dh, EgyptDraw.col(0xFF000000, 0.55f));
			// now / 0.30 reaches 1 at 0.3 seconds after the session opened, ending the fade-in.
			float appear = Minigames.smooth(now / 0.30f);
			// Width is the lesser of 920*s and the display minus a 48*s margin. At dw=1280 and s=1
			// that is min(1232, 920) = 920, so x0 = 180.
			float column = Math.min(dw - 48f * s, 920f * s);
			float x0 = (dw - column) * 0.5f;
			float y0 = 33f * s + 22f * s;
			ImFont title = ctx.nameFont();
			ImFont body = ctx.bodyFont();
			ImFont item = ctx.itemFont();
			class_641 servers = screen.method_2529();
			// A null list is drawn as empty.
			int count = servers == null ? 0 : servers.method_2984();
			ctx.text(bg, title, x0, y0, -1, appear, "Multiplayer");
			String sub = count + (count == 1 ? " server" : " servers");
			ctx.text(bg, body, x0, y0 + ctx.textHeight(title) + 2f * s, 0xFF9A9A9A, appear, sub);
			float rx = x0 + column;
			float rowY = y0 + 6f * s;
			// Each entry pairs the translation key that findButton matches on the vanilla button
			// with the label drawn here.
			String[][] actions = {
				{"selectServer.refresh", "Refresh"},
				{"selectServer.direct", "Direct Connect"},
				{"selectServer.add", "Add Server"},
			};
			// Buttons are laid out leftward from the right edge, so Refresh ends up rightmost and
			// Add Server, the primary one, leftmost.
			for (String[] action : actions) {
				float w = ctx.textWidth(body, action[1]) + 30f * s;
				rx -= w;
				if (glassButton("act_" + action[0], action[1], rx, rowY, w, 34f * s, appear,
					action[0].equals("selectServer.add"))) {
					press(findButton(action[0]));
				}
				rx -= 8f * s;
			}
			float listTop = y0 + ctx.textHeight(title) + ctx.textHeight(body) + 26f * s;
			float footH = 64f * s;
			float listBottom = dh - footH - 10f * s;
			float cardH = 116f * s;
			float gap = 14f * s;
			float contentH = count * (cardH + gap);
			float viewH = listBottom - listTop;
			// The wheel scrolls only while the mouse is over the list area, 70*s per wheel unit.
			if (ctx.inside(x0, listTop, column, viewH)) {
				scrollTarget -= io.getMouseWheel() * 70f * s;
			}
			// Clamped to 0..max(0, contentH - viewH). For 5 cards at s=1, contentH = 5*130 = 650;
			// with viewH = 400 the target tops out at 250.
			scrollTarget = Math.max(0f, Math.min(scrollTarget, Math.max(0f, contentH - viewH)));
			// Each frame covers min(1, dt*14) of the remaining distance; at dt = 1/60 that is
			// about 23%.
			scroll += (scrollTarget - scroll) * Math.min(1f, ctx.dt() * 14f);
			// Clipping cuts cards that are partly scrolled past the list edges.
			bg.pushClipRect(x0 - 4f * s, listTop, x0 + column + 4f * s, listBottom, true);
			if (count == 0) {
				String empty = "No servers yet. Click \"Add Server\" to add one.";
				ctx.text(bg, body, x0 + (column - ctx.textWidth(body, empty)) * 0.5f, listTop + 40f * s,
					0xFF9A9A9A, appear, empty);
			}
			for (int i = 0; i < count; i++) {
				class_642 server = servers.method_2982(i);
				// The 12*s downward offset shrinks to zero as appear reaches 1, sliding the cards
				// into place.
				float cy = listTop + i * (cardH + gap) - scroll + (1f - appear) * 12f * s;
				// Cards entirely above or below the view are skipped.
				if (cy + cardH < listTop || cy > listBottom) {
					continue;
				}

				card(server, i, x0, cy, column, cardH, appear, listTop, listBottom);
			}
			bg.popClipRect();
			if (contentH > viewH) {
				// Thumb length is viewH²/contentH, at least 30*s. With viewH 400 and contentH 650
				// that is about 246.
				float thumb = Math.max(30f * s, viewH * viewH / contentH);
				float frac = scroll / Math.max(1f, contentH - viewH);
				float ty = listTop + (viewH - thumb) * frac;
				bg.addRectFilled(x0 + column + 8f * s, ty, x0 + column + 11f * s, ty + thumb,
					EgyptDraw.col(0xFFFFFFFF, 0.18f * appear), 2f * s);
			}
			float py = dh - footH + (footH - 40f * s) * 0.5f - 6f * s;
			if (glassButton("back", "Back", x0, py, 120f * s, 40f * s, appear, false)) {
				press(findButton("gui.back"));
			}
			// Re-checks the stored index against the current count, since the list may have shrunk
			// since it was set.
			class_642 chosen = selected >= 0 && selected < count ? servers.method_2982(selected) : null;
			if (chosen != null) {
				String join = "Join " + chosen.field_3752;
				float joinW = Math.min(column - 140f * s, ctx.textWidth(item, join) + 60f * s);
				if (pill(join, x0 + column - joinW, py, joinW, 40f * s, appear, true)) {
					connect(chosen);
				}
			}
			// The overlay is drawn after everything else in the frame.
			drawOverlay();
		}

		private void card(class_642 server, int index, float x, float y, float w, float h, float appear,
						  float listTop, float listBottom) {
			ImDrawList bg = ctx.bg();
			float s = ctx.scale();
			// The index is part of the key, so two entries with the same field_3761 keep separate
			// hover states; hover state follows the position, not the server.
			String key = server.field_3761 + "#" + index;
			// Hover also requires the mouse to be inside the list's vertical bounds, so clipped
			// parts of a card do not react.
			boolean over = ctx.mouseY() >= listTop && ctx.mouseY() <= listBottom && ctx.inside(x, y, w, h);
			float t = ease(key, over);
			boolean current = index == selected;
			bg.addRectFilled(x, y, x + w, y + h,
				EgyptDraw.col(current ? 0xFF1E1E1E : EgyptDraw.mix(0xFF101010, 0xFF1A1A1A, t), 0.92f * appear),
				14f * s);
			bg.addRect(x, y, x + w, y + h,
				current ? EgyptDraw.col(0xFFFFFFFF, 0.55f * appear)
					: EgyptDraw.col(0xFFFFFFFF, (0.08f + 0.10f * t) * appear),
				14f * s, 0, current ? 1.5f * s : Math.max(1f, s));
			// The icon square is the card height minus 14*s padding top and bottom; at h = 116*s
			// that is 88*s.
			float icon = h - 28f * s;
			float ix = x + 14f * s;
			float iy = y + 14f * s;
			// Null means no icon data, an exhausted budget or a failed decode; an initial-letter
			// placeholder is drawn instead.
			ThemeImages.Texture pixels = icon(server);
			if (pixels != null) {
				bg.addImageRounded(pixels.id(), ix, iy, ix + icon, iy + icon, 0f, 0f, 1f, 1f,
					EgyptDraw.col(0xFFFFFFFF, appear), 14f * s);
			} else {
				bg.addRectFilled(ix, iy, ix + icon, iy + icon,
					EgyptDraw.col(0xFF2A2A2A, appear), 14f * s);
				ImFont glyph = ctx.nameFont();
				String initial = server.field_3752 == null || server.field_3752.isEmpty()
					? "?" : server.field_3752.substring(0, 1).toUpperCase(Locale.ROOT);
				ctx.text(bg, glyph, ix + (icon - ctx.textWidth(glyph, initial)) * 0.5f,
					iy + (icon - ctx.textHeight(glyph)) * 0.5f, 0xFFDADADA, appear, initial);
			}
			ImFont mainFont = ctx.itemFont();
			ImFont body = ctx.bodyFont();
			ImFont small = ctx.tagFont();
			// The larger name font is used only while its height fits in 30*s.
			if (ctx.textHeight(ctx.nameFont()) <= 30f * s) {
				mainFont = ctx.nameFont();
			}
			String status = statusName(server);
			float tile = 190f * s;
			// Two stacked tiles fill the card height minus 14*s padding and an 8*s gap: (116 - 36)
			// / 2 = 40*s at default height.
			float tileH = (h - 28f * s - 8f * s) * 0.5f;
			float tx = x + w - 14f * s - tile;
			tile(bg, tx, y + 14f * s, tile, tileH, "Players", playersText(server, status), -1, appear, 0f);
			// Ping is shown only for SUCCESSFUL status with a non-negative field_3758; otherwise
			// "-".
			String pingText = "SUCCESSFUL".equals(status) && server.field_3758 >= 0
				? server.field_3758 + "" : "-";
			tile(bg, tx, y + 14f * s + tileH + 8f * s, tile, tileH, "Ping", pingText,
				0xFFDADADA, appear, 30f * s);
			// The bars sit in the 30*s right padding reserved in the ping tile.
			pingBars(bg, server, tx + tile - 32f * s, y + 14f * s + tileH + 8f * s + (tileH - 14f * s) * 0.5f,
				appear);
			float textX = ix + icon + 18f * s;
			float textW = tx - textX - 16f * s;
			float cy0 = y + 14f * s;
			String name = clean(mainFont, server.field_3752 == null ? "Minecraft Server" : server.field_3752);
			ctx.text(bg, mainFont, textX, cy0, -1, appear, fit(mainFont, name, textW));
			ctx.text(bg, small, textX, cy0 + ctx.textHeight(mainFont) + 2f * s,
				0xFF7A7A7A, appear, fit(small, server.field_3761 == null ? "" : server.field_3761, textW));
			float lineY = cy0 + ctx.textHeight(mainFont) + 2f * s + ctx.textHeight(small) + 6f * s;
			String motd = server.field_3757 == null ? "" : server.field_3757.getString().trim();
			int motdColor = 0xFFB8B8B8;
			// Non-successful statuses replace the stored text with a status message and colour.
			if ("UNREACHABLE".equals(status)) {
				motd = "Can't connect to server";
				motdColor = 0xFFFF7A7E;
			} else if ("INCOMPATIBLE".equals(status)) {
				motd = "Incompatible version"
					+ (server.field_3760 == null ? "" : ": " + server.field_3760.getString());
				motdColor = 0xFFFFB45A;
			} else if ("PINGING".equals(status) || "INITIAL".equals(status)) {
				motd = "Pinging...";
			}
			List<String> playingNow = ChatClient.friendsOn(server.field_3761);
			// The -1 limit keeps trailing empty lines, so a message ending in a newline still
			// counts them.
			String[] motdLines = motd.split("\n", -1);
			// Two message lines normally; only one when the friends pill needs the space.
			int motdBudget = playingNow.isEmpty() ? 2 : 1;
			for (int k = 0; k < Math.min(motdBudget, motdLines.length); k++) {
				ctx.text(bg, body, textX, lineY, motdColor, appear,
					fit(body, clean(body, motdLines[k]), textW));
				lineY += ctx.textHeight(body) + 2f * s;
			}
			if (!playingNow.isEmpty()) {
				// The pill is clamped to end 14*s above the card bottom.
				friendsPill(bg, playingNow, textX, Math.min(lineY + 4f * s,
					y + h - 14f * s - 22f * s), textW, appear);
			}
			if (over && ctx.clicked()) {
				// current was computed before this click updates selected, so a double click joins
				// only a card that was already selected.
				if (current && ImGui.isMouseDoubleClicked(0)) {
					connect(server);
				}
				selected = index;
				selectVanilla(server);
			}

			// Edit and delete buttons appear once hover easing passes 0.05, fade in with t, and
			// sit just left of the tiles.
			if (t > 0.05f) {
				float b = 32f * s;
				float by = y + (h - b) * 0.5f;
				float bx = tx - 12f * s - b * 2f - 6f * s;
				if (iconButton("edit_" + key, bx, by, b, t * appear, false)) {
					selected = index;
					selectVanilla(server);
					// The vanilla entry is selected first, so the screen's own selection matches
					// this card when the queued press of the button in field_3041 runs.
					press(field("field_3041"));
				}
				if (iconButton("del_" + key, bx + b + 6f * s, by, b, t * appear, true)) {
					selected = index;
					selectVanilla(server);
					press(field("field_3047"));
				}
			}
		}

		/** Pill listing the friends who are playing on this server. */
		private void friendsPill(ImDrawList bg, List<String> friends, float x, float y, float w, float appear) {
			float s = ctx.scale();
			ImFont body = ctx.bodyFont();
			float h = 22f * s;
			float face = 8f * s;
			// Up to three overlapping dots spaced 1.25 face apart. With three dots at face = 8,
			// stack = 16 + 2*10 = 36.
			int dots = Math.min(3, friends.size());
			float stack = face * 2f + (dots - 1) * face * 1.25f;
			// Extra friends are summarised, e.g. three friends give "first +2".
			String first = friends.get(0) + (friends.size() > 1 ? " +" + (friends.size() - 1) : "");
			String playing = " playing now";
			// The name gets the width left after the dots, padding and the fixed suffix, but never
			// less than 20*s before truncation.
			float room = w - stack - 34f * s - ctx.textWidth(body, playing);
			String firstShown = fit(body, first, Math.max(20f * s, room));
			float pillW = 10f * s + stack + 8f * s + ctx.textWidth(body, firstShown)
				+ ctx.textWidth(body, playing) + 22f * s;
			int tint = 0xFF5CC23C;
			// Oscillates between 0 and 1 on the wall clock, with a period of 2π*320 ms, about 2
			// seconds.
			float breathe = 0.5f + 0.5f * (float) Math.sin(System.currentTimeMillis() / 320.0);
			bg.addRectFilled(x, y, x + pillW, y + h,
				EgyptDraw.col(0xFF0E0E0E, 0.72f * appear), h * 0.5f);
			bg.addRectFilled(x, y, x + pillW, y + h,
				EgyptDraw.col(tint, 0.10f * appear), h * 0.5f);
			bg.addRectFilled(x + 2f * s, y + 1f * s, x + pillW - 2f * s, y + h * 0.45f,
				EgyptDraw.col(0xFFFFFFFF, 0.05f * appear), h * 0.5f,
				imgui.flag.ImDrawFlags.RoundCornersTop);
			bg.addRect(x, y, x + pillW, y + h,
				EgyptDraw.col(tint, (0.30f + 0.15f * breathe) * appear), h * 0.5f,
				0, Math.max(1f, s));
			int[] palette = {};
			float cx = x + 10f * s + face;
			float cy = y + h * 0.5f;
			// Drawn from the last dot back to the first, so the first friend's dot lies on top.
			for (int d = dots - 1; d >= 0; d--) {
				String name = friends.get(d);
				float dx = cx + d * face * 1.25f;
				int color = palette.length == 0 ? tint
					: palette[Math.floorMod(name.toLowerCase(Locale.ROOT).hashCode(), palette.length)];
				bg.addCircleFilled(dx, cy, face + 1.5f * s,
					EgyptDraw.col(0xFF0E0E0E, appear), 20);
				bg.addCircleFilled(dx, cy, face, EgyptDraw.col(color, appear), 20);
				String letter = name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase(Locale.ROOT);
				ImFont tiny = ctx.tagFont();
				ctx.text(bg, tiny, dx - ctx.textWidth(tiny, letter) * 0.5f,
					cy - ctx.textHeight(tiny) * 0.5f, -1, appear, letter);
			}
			float tx = x + 10f * s + stack + 8f * s;
			ctx.text(bg, body, tx, cy - ctx.textHeight(body) * 0.5f, 0xFFF2F2F2, appear, firstShown);
			float playingX = tx + ctx.textWidth(body, firstShown);
			ctx.text(bg, body, playingX, cy - ctx.textHeight(body) * 0.5f, 0xFF8CE07A, appear, playing);
			// A pulsing halo whose radius grows as its alpha fades, around a steady 3*s dot.
			float dotX = x + pillW - 11f * s;
			bg.addCircleFilled(dotX, cy, (3f + 2.5f * breathe) * s, EgyptDraw.col(tint, 0.25f * (1f - breathe) * appear), 16);
			bg.addCircleFilled(dotX, cy, 3f * s, EgyptDraw.col(tint, appear), 12);
		}

		/**
		 * The label is left-aligned and the value right-aligned. pad reserves extra space at the
		 * right edge, and the value is truncated to fit between them.
		 */
		private void tile(ImDrawList bg, float x, float y, float w, float h, String label, String value,
						  int valueColor, float appear, float pad) {
			float s = ctx.scale();
			bg.addRectFilled(x, y, x + w, y + h, EgyptDraw.col(0xFFFFFFFF, 0.045f * appear), 10f * s);
			ImFont body = ctx.bodyFont();
			ImFont item = ctx.itemFont();
			ctx.text(bg, body, x + 12f * s, y + (h - ctx.textHeight(body)) * 0.5f,
				0xFF8A8A8A, appear, label);
			String shown = fit(item, value, w - ctx.textWidth(body, label) - 24f * s - pad - 12f * s);
			float sx = x + w - 12f * s - pad - ctx.textWidth(item, shown);
			ctx.text(bg, item, sx, y + (h - ctx.textHeight(item)) * 0.5f, valueColor, appear, shown);
		}

		private static String playersText(class_642 server, String status) {
			// Anything but SUCCESSFUL, or empty text, shows "-".
			if (!"SUCCESSFUL".equals(status)) {
				return "-";
			}
			String raw = server.field_3753 == null ? "" : server.field_3753.getString().trim();
			if (raw.isEmpty()) {
				return "-";
			}
			int slash = raw.indexOf('/');
			// With no slash, or one at position 0, the raw text is returned unchanged.
			if (slash <= 0) {
				return raw;
			}
			try {
				// Commas are stripped before parsing, so "1,234/5000" parses 1234; unparsable
				// input falls back to the raw text.
				long on = Long.parseLong(raw.substring(0, slash).trim().replace(",", ""));
				return String.format(Locale.ROOT, "", on);
			} catch (NumberFormatException weird) {
				return raw;
			}
		}

		private void pingBars(ImDrawList bg, class_642 server, float x, float y, float appear) {
			float s = ctx.scale();
			int bars;
			// Thresholds on field_3758: under 150 gives 5 bars, under 300 gives 4, under 600 gives
			// 3, under 1000 gives 2, else 1; 220 gives 4.
			if (!"SUCCESSFUL".equals(statusName(server))) {
				bars = 0;
			} else if (server.field_3758 < 150) {
				bars = 5;
			} else if (server.field_3758 < 300) {
				bars = 4;
			} else if (server.field_3758 < 600) {
				bars = 3;
			} else if (server.field_3758 < 1000) {
				bars = 2;
			} else {
				bars = 1;
			}
			// 4 or 5 bars are green, 2 or 3 yellow, 1 red; unlit bars are grey.
			int good = bars >= 4 ? 0xFF5CC23C : bars >= 2 ? 0xFFE8C04A : 0xFFFF5A5F;
			for (int i = 0; i < 5; i++) {
				// Bar heights grow by 2.4*s from 3*s and share a bottom edge at y + 14*s.
				float bh = (3f + i * 2.4f) * s;
				float bx = x + i * 4.4f * s;
				bg.addRectFilled(bx, y + 14f * s - bh, bx + 3f * s, y + 14f * s,
					EgyptDraw.col(i < bars ? good : 0xFF3A3A3A, appear), 1f * s);
			}
		}

		private static String statusName(class_642 server) {
			try {
				// field_47881 maps to PINGING, and any other value, including null, to INITIAL. If
				// the call fails at runtime, SUCCESSFUL is returned so cards still show players
				// and ping.
				class_642.class_9083 status = server.method_55825();
				if (status == class_642.class_9083.field_47884) {
					return "SUCCESSFUL";
				}
				if (status == class_642.class_9083.field_47882) {
					return "UNREACHABLE";
				}
				if (status == class_642.class_9083.field_47883) {
					return "INCOMPATIBLE";
				}
				return status == class_642.class_9083.field_47881 ? "PINGING" : "INITIAL";
			} catch (RuntimeException | LinkageError olderVanilla) {
				return "SUCCESSFUL";
			}
		}

		/** Warm path = map lookup; at most {@code ICON_BUDGET} cold decodes per frame. */
		private ThemeImages.Texture icon(class_642 server) {
			// An empty or null array means no icon, and nothing is cached for it.
			byte[] png = server.method_49306();
			if (png == null || png.length == 0) {
				return null;
			}
			// containsKey rather than get, so a cached null from a failed decode returns at once
			// without retrying.
			if (icons.containsKey(png)) {
				return icons.get(png);
			}
			// Over budget nothing is cached, so this icon is tried again next frame.
			if (iconUploads >= ICON_BUDGET) {
				return null;
			}
			iconUploads++;
			// The check runs before the insert, so the wipe happens when 401 entries already
			// exist; every texture is retired, including ones still on screen.
			if (icons.size() > ICON_CACHE_MAX) {
				freeIcons();
			}
			ThemeImages.Texture texture = null;
			if (png.length <= ICON_MAX_BYTES) {
				try {
					BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
					if (image != null && image.getWidth() <= ICON_MAX_DIM && image.getHeight() <= ICON_MAX_DIM) {
						int w = image.getWidth();
						int h = image.getHeight();
						// Off-heap buffer freed in finally right after fromPixels returns, so
						// fromPixels must be done with it by then.
						ByteBuffer rgba = MemoryUtil.memAlloc(w * h * 4);
						try {
							for (int y = 0; y < h; y++) {
								for (int x = 0; x < w; x++) {
									int argb = image.getRGB(x, y);
									// Each ARGB int is written as R, G, B, A bytes.
									rgba.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb)
										.put((byte) (argb >>> 24));
								}
							}
							// Resets the position to 0 so fromPixels reads from the start.
							rgba.flip();
							texture = ThemeImages.fromPixels(rgba, w, h, true);
						} finally {
							MemoryUtil.memFree(rgba);
						}
					}
				} catch (Exception malformedPng) {
					texture = null;
				}
			}
			// Failures are cached as null too, so a bad icon is decoded only once per cache
			// lifetime.
			icons.put(png, texture);
			return texture;
		}

		void freeIcons() {
			// Textures are handed to ThemeImages.retireTexture, and the map is cleared so later
			// frames decode again.
			for (ThemeImages.Texture texture : icons.values()) {
				if (texture != null) {
					ThemeImages.get().retireTexture(texture);
				}
			}
			icons.clear();
		}

		private void hideVanilla() {
			for (class_364 child : screen.method_25396()) {
				// Each class_339 widget still at x > -5000 is moved to x = -10000; they stay in
				// the screen, so findButton and press can still use them.
				if (child instanceof class_339 button && button.method_46426() > -5000) {
					button.method_46421(-10000);
				}
			}
		}

		private void connect(class_642 server) {
			// The join is queued on the client with method_63588, not run inside the draw
			// callback.
			class_310.method_1551().method_63588(() -> screen.method_2548(server));
		}

		private void selectVanilla(class_642 server) {
			try {
				// Finds the entry in the field_3043 list whose method_20133 is this exact server
				// instance and selects it; any reflection failure leaves the selection as it was.
				Field f = class_500.class.getDeclaredField("field_3043");
				f.setAccessible(true);
				class_4267 list = (class_4267) f.get(screen);
				if (list == null) {
					return;
				}
				for (Object child : list.method_25396()) {
					if (child instanceof class_4267.class_4270 entry
						&& entry.method_20133() == server) {
						list.method_25313(entry);
						return;
					}
				}
			} catch (ReflectiveOperationException | RuntimeException ignored) {
			}
		}

		private class_4185 field(String name) {
			try {
				Field f = class_500.class.getDeclaredField(name);
				f.setAccessible(true);
				// Any failure returns null, which press ignores.
				return (class_4185) f.get(screen);
			} catch (ReflectiveOperationException | RuntimeException ignored) {
				return null;
			}
		}

		private class_4185 findButton(String key) {
			for (class_364 child : screen.method_25396()) {
				if (child instanceof class_4185 button) {
					class_2561 message = button.method_25369();
					// Matches by comparing key with method_11022 of the message content when that
					// content is a class_2588.
					if (message != null && message.method_10851() instanceof class_2588 text
						&& key.equals(text.method_11022())) {
						return button;
					}
				}
			}
			return null;
		}

		private void press(class_4185 button) {
			// Buttons that are null or have field_22763 false are not pressed.
			if (button == null || !button.field_22763) {
				return;
			}
			try {
				// Reads the handler stored in field_22767 and queues its onPress, so the action
				// runs outside the draw callback.
				Field handler = class_4185.class.getDeclaredField("field_22767");
				handler.setAccessible(true);
				Object handle = handler.get(button);
				if (handle instanceof class_4185.class_4241 pressAction) {
					class_310.method_1551().method_63588(() -> pressAction.onPress(button));
				}
			} catch (ReflectiveOperationException | RuntimeException layoutChanged) {
			}
		}

		/** Renders the overlay found on the screen, if there is one. */
		private void drawOverlay() {
			lookupOverlay();
			if (overlay == null || overlayRender == null) {
				return;
			}
			try {
				overlayRender.invoke(overlay);
			} catch (ReflectiveOperationException | RuntimeException gone) {
				overlay = null;
			}
		}

		private boolean overlayTakesPointer() {
			lookupOverlay();
			if (overlay == null || overlayPointer == null) {
				return false;
			}
			try {
				return (boolean) overlayPointer.invoke(overlay);
			} catch (ReflectiveOperationException | RuntimeException gone) {
				return false;
			}
		}

		/** Looked up once; when the field is missing {@code overlay} stays null and these no-op. */
		private void lookupOverlay() {
			if (overlayLooked) {
				return;
			}
			overlayLooked = true;
			try {
				Field field = class_500.class.getDeclaredField("anubis$overlay");
				field.setAccessible(true);
				overlay = field.get(screen);
				if (overlay != null) {
					overlayRender = overlay.getClass().getDeclaredMethod("render");
					overlayRender.setAccessible(true);
					// If takesPointer is missing, the catch clears overlay, so render is dropped
					// along with it.
					overlayPointer = overlay.getClass().getDeclaredMethod("takesPointer");
					overlayPointer.setAccessible(true);
				}
			} catch (ReflectiveOperationException | RuntimeException ignored) {
				overlay = null;
			}
		}

		private float ease(String key, boolean on) {
			// The value is stored back under the same key, so each key eases from where it was
			// last frame; unseen keys start at 0.
			float value = Minigames.approach(hover.getOrDefault(key, 0f), on ? 1f : 0f, ctx.dt());
			hover.put(key, value);
			return value;
		}

		private boolean glassButton(String key, String label, float x, float y, float w, float h,
									float appear, boolean primary) {
			ImDrawList bg = ctx.bg();
			float s = ctx.scale();
			boolean over = ctx.inside(x, y, w, h);
			float t = ease(key, over);
			// The primary style is a light filled pill with dark text; the others are a
			// translucent fill with an outline.
			if (primary) {
				bg.addRectFilled(x, y, x + w, y + h,
					EgyptDraw.col(EgyptDraw.mix(0xFFE8E8E8, 0xFFFFFFFF, t), appear), h * 0.5f);
			} else {
				bg.addRectFilled(x, y, x + w, y + h, EgyptDraw.col(0xFFFFFFFF, (0.05f + 0.07f * t) * appear),
					h * 0.5f);
				bg.addRect(x, y, x + w, y + h, EgyptDraw.col(0xFFFFFFFF, (0.14f + 0.16f * t) * appear),
					h * 0.5f, 0, Math.max(1f, s));
			}
			ImFont font = ctx.bodyFont();
			ctx.text(bg, font, x + (w - ctx.textWidth(font, label)) * 0.5f, y + (h - ctx.textHeight(font)) * 0.5f,
				primary ? 0xFF111111 : 0xFFF2F2F2, appear, label);
			// True only on the frame the mouse is pressed while over the button.
			return over && ctx.clicked();
		}

		private boolean pill(String label, float x, float y, float w, float h, float appear, boolean primary) {
			ImDrawList bg = ctx.bg();
			ImFont font = ctx.itemFont();
			float s = ctx.scale();
			boolean over = ctx.inside(x, y, w, h);
			float t = ease("pill_" + label, over);
			// The primary pill keeps an emphasis of at least 0.35 even when not hovered.
			float emphasis = primary ? Math.max(t, 0.35f) : t;
			DuskPill.frame(ctx, x, y, w, h, emphasis, DuskEmblem.buttonPass(ctx, 0), appear);
			float spacing = 1.2f * s;
			label = fit(font, label, w - 24f * s);
			float textX = x + (w - ctx.spacedWidth(font, label, spacing)) * 0.5f;
			float textY = y + (h - ctx.textHeight(font)) * 0.5f;
			DuskPill.halo(ctx, font, textX, textY, spacing, t * appear, label);
			ctx.spacedText(bg, font, textX, textY, spacing, 0xFFFFFFFF, appear, label);
			return over && ctx.clicked();
		}

		private boolean iconButton(String key, float x, float y, float size, float appear, boolean danger) {
			ImDrawList bg = ctx.bg();
			float s = ctx.scale();
			boolean over = ctx.inside(x, y, size, size);
			float t = ease(key, over);
			float cx = x + size * 0.5f;
			float cy = y + size * 0.5f;
			float radius = 9f * s;
			bg.addRectFilled(x, y, x + size, y + size,
				EgyptDraw.col(danger ? EgyptDraw.mix(0xFF141414, 0xFF3A1518, t)
					: EgyptDraw.mix(0xFF141414, 0xFF262626, t), 0.90f * appear), radius);
			bg.addRectFilled(x + 1f, y + 1f, x + size - 1f, y + size * 0.45f,
				EgyptDraw.col(0xFFFFFFFF, 0.05f * appear), radius, imgui.flag.ImDrawFlags.RoundCornersTop);
			bg.addRect(x, y, x + size, y + size,
				EgyptDraw.col(danger ? EgyptDraw.mix(0xFFFFFFFF, 0xFFFF7A7E, t) : 0xFFFFFFFF,
					(0.14f + 0.22f * t) * appear), radius, 0, Math.max(1f, s));
			int ink = EgyptDraw.col(danger ? EgyptDraw.mix(0xFFBDBDBD, 0xFFFF7A7E, t)
				: EgyptDraw.mix(0xFFBDBDBD, 0xFFFFFFFF, t), appear);
			// The danger style draws a lid line over a small box; the other style draws a diagonal
			// stroke with a short base.
			if (danger) {
				bg.addLine(cx - 5f * s, cy - 4f * s, cx + 5f * s, cy - 4f * s,
					ink, 1.5f * s);
				bg.addRect(cx - 3.5f * s, cy - 3f * s, cx + 3.5f * s, cy + 5f * s,
					ink, 1.5f * s, 0, 1.4f * s);
			} else {
				bg.addLine(cx - 4f * s, cy + 4f * s, cx + 4f * s, cy - 4f * s,
					ink, 2f * s);
				bg.addLine(cx - 5f * s, cy + 5f * s, cx - 3f * s, cy + 5f * s,
					ink, 2f * s);
			}
			return over && ctx.clicked();
		}

		private String fit(ImFont font, String text, float maxWidth) {
			if (text == null) {
				return "";
			}
			if (ctx.textWidth(font, text) <= maxWidth) {
				return text;
			}
			String cut = text;
			// Drops one trailing char at a time until text plus "..." fits, but keeps at least one
			// char, so the result can still be wider than maxWidth.
			while (cut.length() > 1 && ctx.textWidth(font, cut + "...") > maxWidth) {
				cut = cut.substring(0, cut.length() - 1);
			}
			return cut.trim() + "...";
		}

		private static String clean(ImFont font, String input) {
			if (input == null) {
				return "";
			}
			StringBuilder out = new StringBuilder();
			input.trim().codePoints().forEach(cp -> {
				int lookalike = cp < 0x10000 && cp != 0x78
					? LOOKALIKES.indexOf((char) cp) : -1;
				int ascii = LOOKALIKE_ASCII.indexOf(cp < 0x10000 ? (char) cp : 0);
				if (lookalike >= 0) {
					out.append((char) ('A' + lookalike));
				} else if (ascii >= 0 && cp > 127) {
					out.append("".charAt(ascii));
				} else if (cp == 0x2026) {
					out.append("...");
				} else if (cp == 0x2014 || cp == 0x2013) {
					out.append('-');
				} else if (cp >= 32 && cp < 127) {
					out.appendCodePoint(cp);
				} else {
					// Other code points are kept only when the font has a glyph for that exact
					// code point without fallback; anything else, including control characters, is
					// dropped.
					try {
						ImFontGlyph glyph = font == null ? null : font.findGlyphNoFallback(cp);
						if (glyph != null && glyph.getCodepoint() == cp) {
							out.appendCodePoint(cp);
						}
					} catch (RuntimeException ignored) {
					}
				}
			});
			return out.toString().replaceAll("", " ").trim();
		}
	}
}
