package net.valnenia.client.module.impl.misc;

import it.unimi.dsi.fastutil.longs.Long2FloatOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.valnenia.client.event.EventHandler;
import net.valnenia.client.event.Stage;
import net.valnenia.client.event.impl.Render3DEvent;
import net.valnenia.client.event.impl.TickEvent;
import net.valnenia.client.module.ClientModule;
import net.valnenia.client.module.ModuleCategory;
import net.valnenia.client.module.setting.NumberSetting;
import net.valnenia.client.util.FoglessLines;
import net.valnenia.client.util.playerbypass2.SimulationSignals;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public final class PlayerBypass2Module extends ClientModule {
	private static final float LINE_WIDTH = 2.0F;
	private static final int MARK_COLOR = 0xFFFFD43B;
	private static final int MARK_FILL_ALPHA = 34;
	private static final int MEMORY_SECONDS = 45;
	private static final float FALLOFF = 0.3F;
	// Lowest chunk score that counts as a source.
	private static final float MIN_SOURCE = 0.5F;
	// How many found spots are remembered.
	private static final int MAX_FOUND = 256;
	// Peaks within this many chunks of a found spot do not alert again.
	// Scaled up with the simulation distance, and never below this floor.
	private static final int ALERT_SPACING = 4;
	// Pins within this many chunks of a found spot do not alert again.
	private static final int PIN_SPACING = 1;
	// Factor kept for field values next to a frozen chunk.
	private static final float FROZEN_NEIGHBOUR = 0.5F;

	private static final int REPORT_SOURCES = 4;

	private static final Logger LOGGER = LoggerFactory.getLogger("Unlocked");

	private final NumberSetting sensitivity = addSetting("sens",
			new NumberSetting("Sensitivity", 5.0F, 1.0F, 10.0F).step(1.0F));

	// Peaks found in the last pass.
	private final LongOpenHashSet peaks = new LongOpenHashSet();
	// Every spot flagged so far, per dimension. It is consulted before anything may alert.
	private final java.util.Map<net.minecraft.class_5321<net.minecraft.class_1937>, LongLinkedOpenHashSet> foundByDimension = new java.util.HashMap<>();
	private LongLinkedOpenHashSet found = new LongLinkedOpenHashSet();
	private int session = -1;
	// Which found spots render: those within reach of the player.
	private final LongOpenHashSet shown = new LongOpenHashSet();
	private final Long2FloatOpenHashMap field = new Long2FloatOpenHashMap();
	// The unweighted sum of scores, compared against the threshold.
	private final Long2FloatOpenHashMap raw = new Long2FloatOpenHashMap();
	private int ticks;

	public PlayerBypass2Module() {
		super("player-bypass-2", "Player Bypass 2",
				"Finds hidden players from chunks that keep ticking outside your simulation distance.",
				ModuleCategory.BASE_RAID);
	}

	@Override
	protected void onEnable() {
		foundByDimension.clear();
		found = new LongLinkedOpenHashSet();
		session = SimulationSignals.session();
		SimulationSignals.clear();
		configure();
		on(TickEvent.TYPE, Stage.POST, this::onTick);
	}

	@Override
	protected void onDisable() {
		SimulationSignals.configure(false, 0, 0, true, 30);
		peaks.clear();
		foundByDimension.clear();
		found = new LongLinkedOpenHashSet();
		shown.clear();
		field.clear();
		raw.clear();
	}

	private void configure() {
		SimulationSignals.configure(true, 0, 0, true, MEMORY_SECONDS);
	}

	private static boolean netherOrEnd(net.minecraft.class_1937 level) {
		net.minecraft.class_5321<net.minecraft.class_1937> dimension = level.method_27983();
		return dimension.equals(net.minecraft.class_1937.field_25180)
				|| dimension.equals(net.minecraft.class_1937.field_25181)
				|| level.method_40134().method_40225(net.minecraft.class_7134.field_37667)
				|| level.method_40134().method_40225(net.minecraft.class_7134.field_37668)
				|| !level.method_8597().comp_642();
	}

	// 8 at Sensitivity 5; every 2.5 steps of Sensitivity halves or doubles it.
	private float threshold() {
		return 8.0F * (float) Math.pow(2.0, (5.0 - sensitivity.get()) / 2.5);
	}

	private void onTick(TickEvent event) {
		net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
		if (mc.field_1687 == null || mc.field_1724 == null) {
			return;
		}
		// A new signal session starts over.
		if (session != SimulationSignals.session()) {
			session = SimulationSignals.session();
			foundByDimension.clear();
			peaks.clear();
			shown.clear();
		}
		// The found set of the dimension we are in.
		found = foundByDimension.computeIfAbsent(mc.field_1687.method_27983(), k -> new LongLinkedOpenHashSet());
		configure();
		SimulationSignals.tick();
		if (netherOrEnd(mc.field_1687)) {
			SimulationSignals.dropPins();
			shown.clear();
			// The set persists, so coming back will not alert again for the same spots.
			return;
		}
		// Pins are handled every tick.
		drainPins();
		// The damage field is rebuilt every 5 ticks.
		if (++ticks % 5 != 0) {
			return;
		}
		collect(mc.field_1724);
		alert();
		// Only the found spots within reach get drawn; the rest persist in memory
		// and reappear as you approach the place you found them.
		refreshShown(mc.field_1724);
	}

	private void collect(net.minecraft.class_746 self) {
		peaks.clear();
		field.clear();
		raw.clear();
		long now = SimulationSignals.now();
		int sim = SimulationSignals.simulation();
		int pcx = self.method_24515().method_10263() >> 4;
		int pcz = self.method_24515().method_10260() >> 4;
		int start = SimulationSignals.ringStart();
		int view = SimulationSignals.view();

		// Spread each chunk's score over the area around it, fading with distance.
		int side = 2 * sim + 1;
		float[] weights = new float[side * side];
		float span = sim * 1.4143F + 1.0F;
		for (int dx = -sim; dx <= sim; dx++) {
			for (int dz = -sim; dz <= sim; dz++) {
				weights[(dx + sim) * side + dz + sim] = 1.0F - FALLOFF * (float) Math.sqrt(dx * dx + dz * dz) / span;
			}
		}
		var iterator = SimulationSignals.chunks().long2ObjectEntrySet().iterator();
		while (iterator.hasNext()) {
			var entry = iterator.next();
			long key = entry.getLongKey();
			int cx = net.minecraft.class_1923.method_8325(key);
			int cz = net.minecraft.class_1923.method_8332(key);
			int d = SimulationSignals.distance(cx, cz, pcx, pcz);
			// Only the ring, start to view, is counted.
			if (d < start || d > view) {
				continue;
			}
			float score = entry.getValue().score(now);
			if (score < MIN_SOURCE) {
				continue;
			}
			for (int dx = -sim; dx <= sim; dx++) {
				for (int dz = -sim; dz <= sim; dz++) {
					long area = net.minecraft.class_1923.method_8331(cx + dx, cz + dz);
					field.addTo(area, score * weights[(dx + sim) * side + dz + sim]);
					raw.addTo(area, score);
				}
			}
		}

		// Drop frozen chunks from the field and weaken the chunks around them.
		var frozenIterator = SimulationSignals.frozen().iterator();
		while (frozenIterator.hasNext()) {
			long chunk = frozenIterator.next();
			field.remove(chunk);
			raw.remove(chunk);
			int cx = net.minecraft.class_1923.method_8325(chunk);
			int cz = net.minecraft.class_1923.method_8332(chunk);
			for (int dx = -1; dx <= 1; dx++) {
				for (int dz = -1; dz <= 1; dz++) {
					long near = net.minecraft.class_1923.method_8331(cx + dx, cz + dz);
					if (field.containsKey(near)) {
						field.put(near, field.get(near) * FROZEN_NEIGHBOUR);
						raw.put(near, raw.get(near) * FROZEN_NEIGHBOUR);
					}
				}
			}
		}

		float threshold = threshold();
		var fields = field.long2FloatEntrySet().iterator();
		while (fields.hasNext()) {
			var entry = fields.next();
			long key = entry.getLongKey();
			// The unweighted sum must reach the threshold and the weighted field must peak here.
			if (raw.get(key) < threshold || !isPeak(key, entry.getFloatValue(), sim)) {
				continue;
			}
			peaks.add(key);
		}
	}

	private boolean isPeak(long key, float value, int reach) {
		int cx = net.minecraft.class_1923.method_8325(key);
		int cz = net.minecraft.class_1923.method_8332(key);
		for (int dx = -reach; dx <= reach; dx++) {
			for (int dz = -reach; dz <= reach; dz++) {
				if (dx == 0 && dz == 0) {
					continue;
				}
				long other = net.minecraft.class_1923.method_8331(cx + dx, cz + dz);
				float near = field.get(other);
				if (near > value || (near == value && other < key)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Logs every pulled pin, and alerts only for pins that are not near a spot found before.
	 */
	private void drainPins() {
		SimulationSignals.Pin pin;
		while ((pin = SimulationSignals.pollPin()) != null) {
			net.minecraft.class_2338 pos = pin.pos();
			long key = net.minecraft.class_1923.method_8331(pos.method_10263() >> 4, pos.method_10260() >> 4);
			// The log keeps every signal regardless.
			LOGGER.info("[Player Bypass 2] {}", pin.detail());
			boolean known = false;
			for (long old : found) {
				if (SimulationSignals.distance(net.minecraft.class_1923.method_8325(old),
						net.minecraft.class_1923.method_8332(old), net.minecraft.class_1923.method_8325(key),
						net.minecraft.class_1923.method_8332(key)) <= PIN_SPACING) {
					known = true;
					break;
				}
			}
			if (!known) {
				found.add(key);
				while (found.size() > MAX_FOUND) {
					found.removeFirstLong();
				}
				net.valnenia.client.chat.ModuleChat.send(this, pin.detail());
				net.valnenia.client.gui.ChallengeToast.addOrUpdate(
						net.valnenia.client.gui.GlintHeadRenderer.stack(),
						"Player Activity Detected",
						net.minecraft.class_2561.method_43470(
								"at " + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260()),
						true);
			}
		}
	}

	private void alert() {
		long now = SimulationSignals.now();
		// Spacing grows with the simulation distance, with ALERT_SPACING as the floor.
		int spacing = Math.max(ALERT_SPACING, 2 * SimulationSignals.simulation());
		for (long key : peaks) {
			// A peak near a spot already found does not alert again.
			boolean known = false;
			for (long old : found) {
				if (SimulationSignals.distance(net.minecraft.class_1923.method_8325(old),
						net.minecraft.class_1923.method_8332(old), net.minecraft.class_1923.method_8325(key),
						net.minecraft.class_1923.method_8332(key)) <= spacing) {
					known = true;
					break;
				}
			}
			if (known) {
				continue;
			}
			found.add(key);
			while (found.size() > MAX_FOUND) {
				found.removeFirstLong();
			}
			int x = (net.minecraft.class_1923.method_8325(key) << 4) + 8;
			int z = (net.minecraft.class_1923.method_8332(key) << 4) + 8;
			report(key, x, z, now);
			net.valnenia.client.gui.ChallengeToast.addOrUpdate(
					net.valnenia.client.gui.GlintHeadRenderer.stack(),
					"Player Activity Detected",
					net.minecraft.class_2561.method_43470("at " + x + ", " + z), true);
		}
	}

	/**
	 * Sets which found spots render: those within reach of the player's chunk.
	 */
	private void refreshShown(net.minecraft.class_746 self) {
		shown.clear();
		int pcx = self.method_24515().method_10263() >> 4;
		int pcz = self.method_24515().method_10260() >> 4;
		int reach = SimulationSignals.view() + SimulationSignals.simulation() + 2;
		for (long key : found) {
			if (SimulationSignals.distance(net.minecraft.class_1923.method_8325(key),
					net.minecraft.class_1923.method_8332(key), pcx, pcz) <= reach) {
				shown.add(key);
			}
		}
	}

	/**
	 * Sends the strongest source chunks around a found spot to the log and chat.
	 */
	private void report(long found, int x, int z, long now) {
		// Sources are the chunks within the simulation distance of the found chunk.
		int sim = SimulationSignals.simulation();
		int fx = net.minecraft.class_1923.method_8325(found);
		int fz = net.minecraft.class_1923.method_8332(found);
		List<Long2ObjectMap.Entry<SimulationSignals.ChunkSignal>> sources = new ArrayList<>();
		for (var entry : SimulationSignals.chunks().long2ObjectEntrySet()) {
			long key = entry.getLongKey();
			if (SimulationSignals.distance(net.minecraft.class_1923.method_8325(key),
					net.minecraft.class_1923.method_8332(key), fx, fz) > sim) {
				continue;
			}
			if (entry.getValue().score(now) >= MIN_SOURCE) {
				sources.add(entry);
			}
		}
		sources.sort((a, b) -> Float.compare(b.getValue().score(now), a.getValue().score(now)));

		List<String> lines = new ArrayList<>();
		lines.add("Found " + x + ", " + z + " from " + sources.size() + " chunks (sim "
				+ sim + ", ring " + SimulationSignals.ringStart() + "-" + SimulationSignals.view() + ")");
		for (int i = 0; i < Math.min(REPORT_SOURCES, sources.size()); i++) {
			var source = sources.get(i).getValue();
			long key = sources.get(i).getLongKey();
			StringBuilder kinds = new StringBuilder();
			for (SimulationSignals.Kind kind : SimulationSignals.Kind.values()) {
				if (source.count(kind) > 0) {
					kinds.append(kinds.isEmpty() ? "" : ", ").append(kind.title).append(" x").append(source.count(kind));
				}
			}
			lines.add(" chunk " + ((net.minecraft.class_1923.method_8325(key) << 4) + 8) + ", "
					+ ((net.minecraft.class_1923.method_8332(key) << 4) + 8)
					+ String.format(Locale.ROOT, " score %.1f: ", source.score(now)) + kinds);
			for (String recent : source.recent()) {
				lines.add("   " + recent);
			}
		}

		for (String line : lines) {
			LOGGER.info("[Player Bypass 2] {}", line);
			net.valnenia.client.chat.ModuleChat.send(this, line);
		}
	}

	@EventHandler
	public void onRender3D(Render3DEvent event) {
		net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
		if (mc.field_1687 == null || mc.field_1724 == null || netherOrEnd(mc.field_1687)) {
			return;
		}
		if (shown.isEmpty()) {
			return;
		}

		FoglessLines lines = FoglessLines.forFrame(event.partialTick);
		double bottom = mc.field_1687.method_31607();
		double top = mc.field_1687.method_31600() + 1;
		net.minecraft.class_12179 fill = net.minecraft.class_12179.method_75539(net.minecraft.class_9848.method_61330(MARK_FILL_ALPHA, MARK_COLOR));
		for (long key : shown) {
			double x0 = net.minecraft.class_1923.method_8325(key) << 4;
			double z0 = net.minecraft.class_1923.method_8332(key) << 4;
			double x1 = x0 + 16.0;
			double z1 = z0 + 16.0;
			net.minecraft.class_12180.method_75541(new net.minecraft.class_238(x0, bottom, z0, x1, top, z1), fill).method_75533();
			column(lines, x0, z0, x1, z1, bottom, top);
		}
	}

	private static void column(FoglessLines lines, double x0, double z0, double x1, double z1, double bottom, double top) {
		double[][] corners = {{x0, z0}, {x1, z0}, {x1, z1}, {x0, z1}};
		for (int i = 0; i < corners.length; i++) {
			double[] a = corners[i];
			double[] b = corners[(i + 1) % corners.length];
			lines.line(new net.minecraft.class_243(a[0], bottom, a[1]), new net.minecraft.class_243(a[0], top, a[1]), MARK_COLOR, LINE_WIDTH);
			lines.line(new net.minecraft.class_243(a[0], bottom, a[1]), new net.minecraft.class_243(b[0], bottom, b[1]), MARK_COLOR, LINE_WIDTH);
			lines.line(new net.minecraft.class_243(a[0], top, a[1]), new net.minecraft.class_243(b[0], top, b[1]), MARK_COLOR, LINE_WIDTH);
		}
	}
}
