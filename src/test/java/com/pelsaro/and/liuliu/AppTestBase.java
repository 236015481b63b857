package com.pelsaro.and.liuliu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertTrue;

/**
 * Shared base of the app's tests: starts the backend stand-in (once per JVM) and points the JVM's HTTP at it,
 * and waits for the app's background requests the way a user waits for a screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Backend backend;

    @Before
    public void startBackend() {
        backend = Backend.start();
    }

    /** Runs the main looper until cond holds (the app's requests run on their own threads), at most 10 s. */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the app's pending requests come back: idles until the stand-in has been quiet for a moment. */
    protected void settle() {
        int seen = -1;
        long quietSince = 0;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            int n = backend.requests.size();
            if (n != seen) {
                seen = n;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 300) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        return c.setup().get();
    }

    /** The next activity the given one started, or null. */
    protected static Intent nextStarted(Activity a) {
        return Shadows.shadowOf(a).getNextStartedActivity();
    }
}
