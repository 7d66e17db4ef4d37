package com.quavivik.common;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Idles the main looper (paused mode) until a condition holds, for at most ten seconds. */
public final class Await {
    /**
     * Fails with AssertionError after ten seconds. The condition is checked before each idle, so
     * one that already holds returns at once.
     */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
