package net.valnenia.client.module;

import java.util.concurrent.atomic.AtomicLong;

/** A counter that changes whenever the set of modules or a module's HUD visibility changes. */
public final class ModuleRevision {
    private static final AtomicLong REVISION = new AtomicLong();

    private ModuleRevision() {}

    public static long current() { return REVISION.get(); }

    public static void bump() { REVISION.incrementAndGet(); }
}
