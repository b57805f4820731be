/*
 * Polls up to 500 times, idling the main looper and then checking the condition, with 20 ms sleeps
 * between tries, and fails with the given description if it never holds; exceptions thrown by the
 * condition pass through to the test.
 */
package com.xy.common.xysdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Waits for a server reply: idles the main looper (where replies are delivered) until the condition holds. */
public final class Await {
    private Await() {
    }

    public static void until(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) { // about 10 s
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
