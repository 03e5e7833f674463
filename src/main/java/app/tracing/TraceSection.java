package app.tracing;

import android.os.Trace;

/**
 * Minimal static wrapper over {@link Trace} sections.
 */
public abstract class TraceSection {
    /**
     * Each call must pair with an earlier beginTrace on the same thread.
     */
    public static void endTrace() {
        Trace.endSection();
    }

    public static void beginTrace(String name) {
        Trace.beginSection(name);
    }
}
