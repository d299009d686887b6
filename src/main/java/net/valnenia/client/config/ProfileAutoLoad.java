/*
 * Listens for one packet type and for ticks, loads the profiles pinned to a server and announces
 * them. onJoin runs on each class_2678 packet: it resolves the server entry, skips a connection it
 * has already handled, asks ConfigProfiles for the profiles pinned to field_3761, and stores a
 * pending title and message. showPendingToast runs every tick and shows that toast once the world
 * looks ready or the wait has run out, then clears it.
 */
package net.valnenia.client.config;

import java.lang.ref.WeakReference;
import java.util.List;

import net.valnenia.client.event.impl.PacketAppliedEvent;
import net.valnenia.client.event.impl.TickEvent;
import net.valnenia.client.gui.ChallengeToast;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2678;
import net.minecraft.class_310;
import net.minecraft.class_3928;
import net.minecraft.class_634;
import net.minecraft.class_642;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Switches profiles on join: when you connect to a server that has profiles pinned to its address, those
 * profiles load by themselves and a toast says so.
 *
 * <p>One load per connection, not per packet: the connection is compared against the last one handled, and a
 * reconnect to the same server is a fresh connection, so it loads again.
 */
@Environment(EnvType.CLIENT)
public final class ProfileAutoLoad {

    private static final Logger LOGGER = LoggerFactory.getLogger("Anubis");

    /**
     * A private token that both listeners are registered under in install.
     */
    private static final Object OWNER = new Object();

    /** The last connection a join was handled for. */
    private static WeakReference<class_2535> handled = new WeakReference<>(null);
    /**
     * pendingTitle doubles as the flag: non-null means a toast is waiting, and showPendingToast
     * clears it.
     */
    private static String pendingTitle;
    private static String pendingMessage;
    /**
     * Read from System.nanoTime, so only the difference between two readings means anything.
     */
    private static long pendingSince;

    /** How long the toast waits for the world to be up after joining - past this it shows anyway. */
    private static final long TOAST_WAIT_NANOS = 15_000_000_000L;

    private ProfileAutoLoad() {
    }

    /**
     * Nothing loads or shows until this has registered both listeners.
     */
    public static void install() {
        PacketAppliedEvent.TYPE.listen(OWNER, event -> {
            if (event.packet instanceof class_2678) {
                onJoin();
            }
        });
        TickEvent.TYPE.listen(OWNER, event -> showPendingToast());
    }

    // On a join to a multiplayer server, loads the profiles pinned to the server's address and queues a toast.
    private static void onJoin() {
        class_310 mc = class_310.method_1551();
        if (mc.method_1542()) {
            return;
        }
        class_634 listener = mc.method_1562();
        class_642 server = listener == null ? null : listener.method_45734();
        // A null listener, server entry or field_3761 leaves no address to match, so nothing loads
        // and the connection is not recorded.
        if (server == null || server.field_3761 == null) {
            return;
        }
        // Handle each connection once: a repeated join packet on the same connection loads nothing again.
        class_2535 connection = listener.method_48296();
        // Compared by identity. The weak reference lets an old connection be collected, after
        // which get() returns null and a new connection never matches it.
        if (connection == handled.get()) {
            return;
        }
        // Recorded before loading, so a join that loads nothing still counts as handled.
        handled = new WeakReference<>(connection);
        List<String> loaded = ConfigProfiles.getInstance().loadForServer(server.field_3761);
        if (loaded.isEmpty()) {
            return;
        }
        LOGGER.info("[Anubis] Joined {} - loaded profile {}", server.field_3761, String.join(", ", loaded));
        // For example, two pinned profiles PvP and Build give the title Profiles loaded and the
        // message PvP, Build.
        pendingTitle = loaded.size() == 1 ? "Profile loaded" : "Profiles loaded";
        pendingMessage = String.join(", ", loaded);
        pendingSince = System.nanoTime();
    }

    /**
     * Holds the toast until the player exists and the loading screen is gone, or until the wait runs out, so the
     * toast doesn't show behind the loading screen.
     */
    private static void showPendingToast() {
        if (pendingTitle == null) {
            return;
        }
        class_310 mc = class_310.method_1551();
        // For example, with pendingSince at time t, a tick at t plus 16 seconds is past the
        // 15-second wait, so the toast shows even if field_1724 is still null.
        boolean expired = System.nanoTime() - pendingSince > TOAST_WAIT_NANOS;
        if (!expired && (mc.field_1724 == null || mc.field_1755 instanceof class_3928)) {
            return;
        }
        // The fields are cleared before showing, so the toast fires at most once per join.
        String title = pendingTitle;
        String message = pendingMessage;
        pendingTitle = null;
        pendingMessage = null;
        // If field_1687 is null at this point, the toast is dropped rather than kept for later.
        if (mc.field_1687 != null) {
            ChallengeToast.addOrUpdate(new class_1799(class_1802.field_8674), title, class_2561.method_43470(message), false);
        }
    }
}
