/*
 * Measures delays in milliseconds: startTiming records a start time under a capture timestamp,
 * transferTiming moves it to a new key, endTiming converts it to elapsed time, and getAverageDelay
 * averages the results. Each of the two static maps is guarded by its own lock. Nothing is
 * recorded until enable() is called.
 */
package com.le.utils.common;

import java.util.Map;
import java.util.TreeMap;

public final class StreamDelayTracker {

    private static String TAG = "StreamingDelayTest";
    private static TreeMap<Long, TimingEntry> startTimes = new TreeMap<Long, TimingEntry>();
    private static TreeMap<Long, TimingEntry> completedTimes = new TreeMap<Long, TimingEntry>();
    private static boolean enabled = false;

    /**
     * Averages up to 21 finished entries in key order using integer division (10 and 11 ms give
     * 10), then clears the map; returns 0 when disabled or when none have finished.
     */
    public static int getAverageDelay() {
        if (!enabled) {
            return 0;
        }
        int count = 0;
        int total = 0;
        synchronized(completedTimes) {
            for (Map.Entry<Long, TimingEntry> entry : completedTimes.entrySet()) {
                if (entry.getValue().finished) {
                    count ++;
                    total += entry.getValue().value;
                }
                if (count > 20) {
                    break;
                }
            }
            if (count > 0) {
                completedTimes.clear();
            }
        }
        if (count == 0) {
            return 0;
        }
        return total/count;
    }

    public static void endTiming(long captureTimestamp) {
        if (!enabled) {
            return;
        }
        synchronized(completedTimes) {
            TimingEntry delta = completedTimes.get(captureTimestamp);
            if (delta == null || delta.finished) {
                return;
            }
            // The stored value is on the System.nanoTime scale, so the difference times 1e-6 gives
            // milliseconds, truncated to int; the finished flag keeps a second call from
            // recomputing it.
            delta.value = (int) (1e-6 * (System.nanoTime() - delta.value));
            delta.finished = true;
        }
    }

    public static void startTiming(long captureTimestamp, long startTime) {
        if (!enabled) {
            return;
        }
        synchronized(startTimes) {
            // Removing the smallest capture timestamps first keeps the map at no more than 129
            // entries.
            while (startTimes.size() > 128) {
                startTimes.remove(startTimes.firstKey());
            }
            startTimes.put(captureTimestamp, new TimingEntry(startTime));
        }
    }

    public static void reset() {
        synchronized(startTimes) {
            startTimes.clear();
        }
        synchronized(completedTimes) {
            completedTimes.clear();
        }
    }

    public static void transferTiming(long nextTimestamp, long transToTimestamp) {
        if (!enabled) {
            return;
        }
        // Start time of the matching entry
        long startTime = 0;
        boolean foundStart = false;
        synchronized(startTimes) {
            for (Map.Entry<Long, TimingEntry> entry : startTimes.entrySet()) {
                if (entry.getKey().equals(nextTimestamp)) {
                    startTime = entry.getValue().value;
                    startTimes.remove(entry.getKey());
                    foundStart = true;
                    break;
                }
            }
        }

        // The two locks are taken one after the other, never nested; an unknown nextTimestamp
        // records nothing.
        if (foundStart) {
            synchronized(completedTimes) {
                while (completedTimes.size() > 128) {
                    completedTimes.remove(completedTimes.firstKey());
                }
                completedTimes.put(transToTimestamp, new TimingEntry(startTime));
            }
        }
    }

    public static void enable() {
        enabled = true;
    }
}
