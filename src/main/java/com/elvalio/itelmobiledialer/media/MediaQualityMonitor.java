/*
 * Keeps static packet counters in AtomicIntegers, so adds from one thread and reads or resets from
 * another need no locking.
 */
package com.elvalio.itelmobiledialer.media;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the media packets of the running call: the dialer engine's media thread adds the packets
 * it received and the ones it found missing, the call screen reads and clears the counts.
 */
public final class MediaQualityMonitor {

    private static final AtomicInteger received = new AtomicInteger();
    private static final AtomicInteger missing = new AtomicInteger();

    private MediaQualityMonitor() {
    }

    public static void addReceived(int count) {
        received.addAndGet(count);
    }

    public static void addMissing(int count) {
        missing.addAndGet(count);
    }

    public static int getReceivedCount() {
        return received.get();
    }

    public static int getMissingCount() {
        return missing.get();
    }

    /**
     * Reading and resetting are separate calls: packets added between a get and its reset are
     * dropped from the next reading, and the two counters are reset independently.
     */
    public static void resetReceivedCount() {
        received.set(0);
    }

    public static void resetMissingCount() {
        missing.set(0);
    }
}
