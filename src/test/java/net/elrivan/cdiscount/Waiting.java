/*
 * Polls a condition on the test thread for up to 20 seconds of real time. Between polls it sleeps
 * 10 ms and advances the paused main looper by 100 ms, so that callbacks the back-end requests
 * post to the main thread get delivered; nextStarted uses the same loop to wait for an activity
 * launch.
 */
package net.elrivan.cdiscount;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * Lets the main looper run, its clock going ten times as fast as the real one, while a request to
 * the back end is on its way.
 */
public class Waiting {

    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            // The deadline is checked only after a failed poll, so a condition that turns true at
            // the last moment still passes.
            if (System.currentTimeMillis() > end)
                fail("Timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits for the next activity the app starts, and takes it off the list of started ones. */
    public static Intent nextStarted() throws Exception {
        // A one-slot array lets the lambda keep the intent it polled, since a lambda can't assign
        // a local variable.
        final Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
