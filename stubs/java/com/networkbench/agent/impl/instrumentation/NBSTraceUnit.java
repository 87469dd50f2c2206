// Stand-in for the Tingyun NBS agent's NBSTraceUnit (com.networkbench.agent.impl.instrumentation),
// which Maven Central does not serve: one timed span with a name.
package com.networkbench.agent.impl.instrumentation;

import android.os.SystemClock;

public class NBSTraceUnit {

    public final String name;
    public final long entryTimestamp;
    public long exitTimestamp;

    public NBSTraceUnit(String name) {
        this.name = name;
        this.entryTimestamp = SystemClock.uptimeMillis();
    }

    /** Closes the span and returns its length in milliseconds. */
    long exit() {
        exitTimestamp = SystemClock.uptimeMillis();
        return exitTimestamp - entryTimestamp;
    }
}
