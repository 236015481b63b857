package com.pelsaro.and.liuliu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.activity.index.PhoneCodeActivity;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.syvalio.api.NIMApi;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.User;

import static org.junit.Assert.assertTrue;

/**
 * Shared base of the app's tests: starts the backend stand-in (once per JVM) and points the JVM's HTTP at it,
 * and waits for the app's background requests the way a user waits for a screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // the app keeps its login and IM session in process-wide statics; each test is a fresh app start
        LoginInfo.li = null;
        java.lang.reflect.Field nim = NIMApi.class.getDeclaredField("sInstance");
        nim.setAccessible(true);
        nim.set(null, null);
    }

    /**
     * Logs a new user in through the app's own path: the stand-in issues the credentials (as its SMS check
     * would) and the phone-code page hands them to the app through register_js.toLogin.
     */
    protected User login() throws Exception {
        User u = backend.newUser("13800138000");
        PhoneCodeActivity a = start(PhoneCodeActivity.class, new Intent().putExtra("phone", u.phone));
        Object js = bridge(a.findViewById(R.id.webview_phone_code));
        js.getClass().getMethod("toLogin", String.class, String.class, String.class, String.class)
                .invoke(js, u.uid, u.uidCode, u.loginToken, "");
        assertTrue(LoginInfo.isLogin(a));
        return u;
    }

    /** The register_js object a page of this WebView talks to. */
    protected static Object bridge(android.view.View webView) {
        return Shadows.shadowOf((WebView) webView).getJavascriptInterface("register_js");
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
