package net.valnenia.client.util.playerbypass2;

import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayDeque;
import java.util.Locale;

import net.valnenia.client.event.impl.PacketAppliedEvent;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * What the server tells about the chunks between the simulation and the view distance (the ring). The server only
 * ticks chunks near a player, so block changes, entity moves and sounds in the ring mean someone is near them; a
 * ring chunk whose entities stay silent is frozen. Fed on the client thread from every packet the game applied
 * (PacketAppliedEvent), read by PlayerBypass2Module each tick. Time counts in client ticks.
 */
@Environment(EnvType.CLIENT)
public final class SimulationSignals {
	// A ring chunk with entities in it and no signal for this many ticks is frozen.
	private static final int FROZEN_TICKS = 200;
	// Chunk score at which activity with no active chunk around it becomes a pin.
	private static final float PIN_SCORE = 4.0F;
	// Lowest score of a neighbour that counts as active.
	private static final float ACTIVE = 0.5F;
	private static final int MAX_HITS = 64;
	private static final int RECENT = 3;

	public enum Kind {
		BLOCK("Block change", 1.0F),
		SOUND("Sound", 0.5F),
		MOVE("Entity move", 0.25F);

		public final String title;
		// What one signal of this kind adds to its chunk's score.
		final float weight;

		Kind(String title, float weight) {
			this.title = title;
			this.weight = weight;
		}
	}

	/** A place of strong, isolated activity and the line that tells it. */
	public record Pin(net.minecraft.class_2338 pos, String detail) {
	}

	private record Hit(long at, Kind kind) {
	}

	/** The signals of one chunk, each fading out over the memory. */
	public static final class ChunkSignal {
		private final ArrayDeque<Hit> hits = new ArrayDeque<>();
		private final ArrayDeque<String> recent = new ArrayDeque<>();
		// Tick of the last signal or entity arrival.
		private long last;
		private boolean pinned;

		/** The weights of the signals, each falling linearly from full to nothing over the memory. */
		public float score(long now) {
			float score = 0.0F;
			for (Hit hit : hits) {
				score += hit.kind.weight * Math.max(0.0F, 1.0F - (now - hit.at) / (float) memoryTicks());
			}
			return score;
		}

		public int count(Kind kind) {
			int count = 0;
			for (Hit hit : hits) {
				if (hit.kind == kind) {
					count++;
				}
			}
			return count;
		}

		/** The last few signals, oldest first. */
		public Iterable<String> recent() {
			return recent;
		}
	}

	private static final Long2ObjectMap<ChunkSignal> CHUNKS = new Long2ObjectOpenHashMap<>();
	// The chunk each entity was last seen in.
	private static final Int2LongOpenHashMap ENTITIES = new Int2LongOpenHashMap();
	private static final LongOpenHashSet FROZEN = new LongOpenHashSet();
	private static final ArrayDeque<Pin> PINS = new ArrayDeque<>();
	private static boolean enabled;
	private static boolean pins;
	private static int simulationSetting;
	private static int viewSetting;
	private static int memorySeconds = 30;
	private static int serverSimulation;
	private static int serverView;
	private static int session;
	private static long now;
	private static net.minecraft.class_638 world;

	static {
		PacketAppliedEvent.TYPE.listen(SimulationSignals.class, event -> onPacket(event.packet));
	}

	private SimulationSignals() {
	}

	/** Changes when the game joins a server world: signals from before belong to another session. */
	public static int session() {
		return session;
	}

	/** Forgets every chunk, entity and pin. */
	public static void clear() {
		CHUNKS.clear();
		ENTITIES.clear();
		FROZEN.clear();
		PINS.clear();
	}

	/**
	 * Whether signals are recorded, the simulation and view distance (0: as the server sent them), whether strong
	 * isolated activity makes pins, and how many seconds a signal is remembered.
	 */
	public static void configure(boolean on, int simulation, int view, boolean makePins, int memory) {
		enabled = on;
		simulationSetting = simulation;
		viewSetting = view;
		pins = makePins;
		memorySeconds = memory;
	}

	/** One client tick: a new world starts over, signals past the memory are dropped and the frozen chunks found. */
	public static void tick() {
		now++;
		net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
		if (mc.field_1687 != world) {
			world = mc.field_1687;
			clear();
		}
		LongOpenHashSet occupied = new LongOpenHashSet(ENTITIES.values());
		var iterator = CHUNKS.long2ObjectEntrySet().iterator();
		while (iterator.hasNext()) {
			var entry = iterator.next();
			ChunkSignal signal = entry.getValue();
			while (!signal.hits.isEmpty() && now - signal.hits.peekFirst().at >= memoryTicks()) {
				signal.hits.removeFirst();
			}
			// Faded to half the pin score: a new burst may pin again.
			if (signal.score(now) < PIN_SCORE / 2) {
				signal.pinned = false;
			}
			if (signal.hits.isEmpty() && !occupied.contains(entry.getLongKey())) {
				iterator.remove();
			}
		}
		FROZEN.clear();
		for (long key : occupied) {
			ChunkSignal signal = CHUNKS.get(key);
			if (signal != null && now - signal.last >= FROZEN_TICKS
					&& inRing(net.minecraft.class_1923.method_8325(key), net.minecraft.class_1923.method_8332(key))) {
				FROZEN.add(key);
			}
		}
	}

	public static void dropPins() {
		PINS.clear();
	}

	public static Pin pollPin() {
		return PINS.poll();
	}

	public static long now() {
		return now;
	}

	public static int simulation() {
		return simulationSetting > 0 ? simulationSetting : serverSimulation;
	}

	/** The first ring distance: the chunks the server simulates for us end at the simulation distance. */
	public static int ringStart() {
		return simulation() + 1;
	}

	public static int view() {
		return viewSetting > 0 ? viewSetting : serverView;
	}

	public static Long2ObjectMap<ChunkSignal> chunks() {
		return CHUNKS;
	}

	/** Ring chunks that hold entities but have sent nothing for a while: nobody simulates them. */
	public static LongSet frozen() {
		return FROZEN;
	}

	/** Chunk distance as the server counts it: the larger of the two axis distances. */
	public static int distance(int cx1, int cz1, int cx2, int cz2) {
		return Math.max(Math.abs(cx1 - cx2), Math.abs(cz1 - cz2));
	}

	private static long memoryTicks() {
		return memorySeconds * 20L;
	}

	private static boolean inRing(int cx, int cz) {
		net.minecraft.class_746 self = net.minecraft.class_310.method_1551().field_1724;
		if (self == null) {
			return false;
		}
		int d = distance(cx, cz, self.method_24515().method_10263() >> 4, self.method_24515().method_10260() >> 4);
		return d >= ringStart() && d <= view();
	}

	private static void onPacket(net.minecraft.class_2596<?> packet) {
		if (packet instanceof net.minecraft.class_8042 bundle) {
			for (net.minecraft.class_2596<?> inner : bundle.method_48324()) {
				onPacket(inner);
			}
			return;
		}
		if (packet instanceof net.minecraft.class_2678) {
			session++;
			clear();
		} else if (packet instanceof net.minecraft.class_4273 load) {
			serverView = load.distance();
		} else if (packet instanceof net.minecraft.class_6682 simulation) {
			serverSimulation = simulation.simulationDistance();
		}
		if (!enabled) {
			return;
		}
		if (packet instanceof net.minecraft.class_2626 block) {
			net.minecraft.class_2338 pos = block.pos();
			signal(pos.method_10263(), pos.method_10264(), pos.method_10260(), Kind.BLOCK,
					net.minecraft.class_7923.field_41175.method_10221(block.state().method_26204()) + " at " + at(pos));
		} else if (packet instanceof net.minecraft.class_2767 sound) {
			net.minecraft.class_2338 pos = new net.minecraft.class_2338((int) Math.floor(sound.x()), (int) Math.floor(sound.y()), (int) Math.floor(sound.z()));
			signal(pos.method_10263(), pos.method_10264(), pos.method_10260(), Kind.SOUND, sound.sound() + " at " + at(pos));
		} else if (packet instanceof net.minecraft.class_2777 move) {
			moved(move.comp_3237(), move.comp_3238().comp_3148());
		} else if (packet instanceof net.minecraft.class_10264 sync) {
			moved(sync.comp_3223(), sync.comp_3224().comp_3148());
		} else if (packet instanceof net.minecraft.class_2604 spawn) {
			int cx = (int) Math.floor(spawn.x()) >> 4;
			int cz = (int) Math.floor(spawn.z()) >> 4;
			long key = net.minecraft.class_1923.method_8331(cx, cz);
			ENTITIES.put(spawn.id(), key);
			if (inRing(cx, cz)) {
				CHUNKS.computeIfAbsent(key, k -> new ChunkSignal()).last = now;
			}
		} else if (packet instanceof net.minecraft.class_2716 destroy) {
			for (int id : destroy.method_36548()) {
				ENTITIES.remove(id);
			}
		}
	}

	private static void moved(int id, net.minecraft.class_243 to) {
		int x = (int) Math.floor(to.field_1352);
		int z = (int) Math.floor(to.field_1350);
		ENTITIES.put(id, net.minecraft.class_1923.method_8331(x >> 4, z >> 4));
		signal(x, (int) Math.floor(to.field_1351), z, Kind.MOVE,
				String.format(Locale.ROOT, "entity %d to %.1f, %.1f, %.1f", id, to.field_1352, to.field_1351, to.field_1350));
	}

	private static void signal(int x, int y, int z, Kind kind, String line) {
		int cx = x >> 4;
		int cz = z >> 4;
		if (!inRing(cx, cz)) {
			return;
		}
		ChunkSignal signal = CHUNKS.computeIfAbsent(net.minecraft.class_1923.method_8331(cx, cz), k -> new ChunkSignal());
		signal.hits.addLast(new Hit(now, kind));
		if (signal.hits.size() > MAX_HITS) {
			signal.hits.removeFirst();
		}
		signal.recent.addLast(kind.title + ": " + line);
		if (signal.recent.size() > RECENT) {
			signal.recent.removeFirst();
		}
		signal.last = now;
		float score = signal.score(now);
		if (pins && !signal.pinned && score >= PIN_SCORE && isolated(cx, cz)) {
			signal.pinned = true;
			PINS.add(new Pin(new net.minecraft.class_2338(x, y, z), String.format(Locale.ROOT,
					"%s at %d, %d, %d: chunk score %.1f with no activity around it", kind.title, x, y, z, score)));
		}
	}

	private static boolean isolated(int cx, int cz) {
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				ChunkSignal near = CHUNKS.get(net.minecraft.class_1923.method_8331(cx + dx, cz + dz));
				if ((dx != 0 || dz != 0) && near != null && near.score(now) >= ACTIVE) {
					return false;
				}
			}
		}
		return true;
	}

	private static String at(net.minecraft.class_2338 pos) {
		return pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260();
	}
}
