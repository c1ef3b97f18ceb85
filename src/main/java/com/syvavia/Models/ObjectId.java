package com.syvavia.Models;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A new id for a record made on this device, in the server's form: 24 hex digits of seconds,
 * a random per-process value and a counter.
 */
public class ObjectId {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long PROCESS = RANDOM.nextLong() & 0xffffffffffL;
    private static final AtomicInteger COUNTER = new AtomicInteger(RANDOM.nextInt());

    private final String hex;

    public ObjectId() {
        hex = String.format(Locale.ROOT, "%08x%010x%06x", System.currentTimeMillis() / 1000,
                PROCESS, COUNTER.getAndIncrement() & 0xffffff);
    }

    @Override
    public String toString() {
        return hex;
    }
}
