/*
 * Repeatedly idles Robolectric's main looper and checks a condition until it holds, failing the
 * test once twenty seconds have passed.
 */
package com.pa.calllog.tracker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Lets the app's background work (AsyncTasks, loaders, threads) finish: runs the main looper until the condition holds.
 */
public final class Background {

    private Background() {
    }

    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling before each check lets results posted back to the main thread arrive, and the
            // deadline is tested only after a check has failed.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app's background work");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
