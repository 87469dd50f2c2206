package com.galmeto.engine;

import android.os.Process;
import android.os.SystemClock;

/**
 * CPU usage for the stats reports: the process's share of the time since the last call.
 */
public class AndroidUtils {
    private long lastCpuMs = Process.getElapsedCpuTime();
    private long lastWallMs = SystemClock.elapsedRealtime();

    /** The whole system's load is not readable by an app; the process's share stands for it. */
    public double getTotalCpuUsed() {
        return getProcessCpuUsed();
    }

    public double getProcessCpuUsed() {
        long cpu = Process.getElapsedCpuTime();
        long wall = SystemClock.elapsedRealtime();
        double rate = wall > lastWallMs ? (double) (cpu - lastCpuMs) / (wall - lastWallMs) : 0;
        lastCpuMs = cpu;
        lastWallMs = wall;
        return rate;
    }
}
