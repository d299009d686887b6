package net.valnenia.client;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** What the tries share: what the game shows while an action runs, and the check that fails a try. */
public final class Tries {
    private static ByteArrayOutputStream seen;

    private Tries() {}

    /** What the game shows (standard output) while the action runs; echoed once it is done. */
    public static String shown(Runnable action) {
        return shown(false, action);
    }

    /** The same, with standard error (the log) too if {@code log}; {@link #sofar()} reads it while the action runs. */
    public static String shown(boolean log, Runnable action) {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream shown = seen = new ByteArrayOutputStream();
        PrintStream into = new PrintStream(shown, true);
        System.setOut(into);
        if (log) System.setErr(into);
        try {
            action.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
            out.print(shown);
        }
        return shown.toString();
    }

    /** What the running {@link #shown} has caught so far. */
    public static String sofar() {
        return seen.toString();
    }

    public static void check(boolean ok, String what) {
        if (!ok) throw new AssertionError(what);
    }
}
