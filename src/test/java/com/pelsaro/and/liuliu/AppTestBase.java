/*
 * Base of the app's Robolectric tests. Before each test it starts a fresh Backend and clears the
 * login, IM and FileProvider statics, and it installs a custom Application that keeps push
 * services from binding. Tests build screens with start, reach a WebView's register_js object
 * through bridge and callJs, and pump the main looper with waitFor or settle while the app's
 * requests run on other threads. Further helpers install packages, answer gallery picks and
 * permission requests, and tap alert buttons, all through Robolectric shadows.
 */
package com.pelsaro.and.liuliu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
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
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.User;

import static org.junit.Assert.assertTrue;

/**
 * Shared base of the app's tests: starts the backend stand-in (once per JVM) and points the JVM's HTTP at it,
 * and waits for the app's background requests the way a user waits for a screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestBase.App.class)
public abstract class AppTestBase {

    /**
     * The manifest's application with one step first. Robolectric runs no bound service and hands bindService
     * callers a null ComponentName, which no device does and which push's own dispatch (on its threads, which outlive
     * each test's app) dereferences; push's services are declared unbindable, as if not yet up.
     */
    public static class App extends MyApplication {
        @Override
        public void onCreate() {
            try {
                // Walks the services this package declares. Any whose class name starts with one
                // of the push prefixes is marked unbindable, so bindService to it reports failure
                // instead of calling back with a null name.
                for (ServiceInfo s : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SERVICES).services)
                    if (s.name.startsWith("com.taobao.") || s.name.startsWith("org.android.agoo.") || s.name.startsWith("com.umeng."))
                        Shadows.shadowOf(this).declareComponentUnbindable(new ComponentName(this, s.name));
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
            // binds push's threads made between two tests, before this app existed, left their null-name callbacks
            // on the main looper: run and drop them before the app starts
            while (true) try {
                // idle runs every due main-looper task. A NullPointerException from a leftover
                // push callback aborts a pass partway, so the loop repeats until one pass
                // completes.
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                break;
            } catch (NullPointerException e) {
                // Only a NullPointerException whose top frame lies in com.taobao.accs counts as a
                // leftover. Any other one is a real failure and is rethrown.
                if (!e.getStackTrace()[0].getClassName().startsWith("com.taobao.accs.")) throw e;
            }
            // The app proper starts only after the looper is clear, so its own startup tasks never
            // run alongside the leftovers.
            super.onCreate();
        }
    }

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // the app keeps its login and IM session in process-wide statics; each test is a fresh app start
        LoginInfo.li = null;
        // Clearing this static field by reflection means that the getInstance call below is not
        // handed an instance tied to an earlier test's application.
        java.lang.reflect.Field nim = NIMApi.class.getDeclaredField("sInstance");
        nim.setAccessible(true);
        nim.set(null, null);
        NIMApi.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).init(); // as MyApplication starts it
        // FileProvider caches each authority's folders, and every test has new (temporary) ones
        java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
    }

    /**
     * Logs a new user in through the app's own path: the stand-in issues the credentials (as its SMS check
     * would) and the phone-code page hands them to the app through register_js.toLogin.
     */
    protected User login() throws Exception {
        User u = backend.newUser("13800138000");
        PhoneCodeActivity a = start(PhoneCodeActivity.class, new Intent().putExtra("phone", u.phone));
        Object js = bridge(a.findViewById(R.id.webview_phone_code));
        // getMethod with exactly four String parameters finds the bridge method, and setAccessible
        // covers a bridge class that is not public. The call runs on the test's main thread, not
        // through callJs.
        java.lang.reflect.Method toLogin = js.getClass().getMethod("toLogin", String.class, String.class, String.class, String.class);
        toLogin.setAccessible(true);
        // An empty last argument means no error. LoginTest shows the failure case, which passes
        // null credentials with a message instead.
        toLogin.invoke(js, u.uid, u.uidCode, u.loginToken, "");
        // Fails right here if the app did not store the login, before any caller relies on it.
        assertTrue(LoginInfo.isLogin(a));
        return u;
    }

    /**
     * One bridge thread shared by every callJs call in the JVM. It is recreated only when it was
     * never started or has died.
     */
    private static android.os.HandlerThread javaBridge;

    /**
     * Calls a register_js method as the page does: on the WebView's bridge thread (a thread with its own looper,
     * as on a device), not the main thread; returns what it returns.
     */
    protected static Object callJs(Object bridge, String name, Object... args) throws Exception {
        if (javaBridge == null || !javaBridge.isAlive()) {
            javaBridge = new android.os.HandlerThread("JavaBridge");
            javaBridge.start();
        }
        // Single-element arrays carry the result and the error out of the lambda, which can
        // capture only effectively final locals.
        Object[] out = new Object[1];
        Throwable[] err = new Throwable[1];
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        new android.os.Handler(javaBridge.getLooper()).post(() -> {
            try {
                // Methods are matched by name and argument count only. If several overloads match,
                // each one is invoked and the last result wins. If none matches, out[0] stays null
                // and no error is raised.
                for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
                    if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                        m.setAccessible(true);
                        out[0] = m.invoke(bridge, args);
                    }
                }
            } catch (java.lang.reflect.InvocationTargetException e) {
                // The bridge method's own exception is unwrapped, so the test sees its original
                // type rather than InvocationTargetException.
                err[0] = e.getCause();
            } catch (Throwable e) {
                err[0] = e;
            }
            done.countDown();
        });
        // Waits at most 10 s, so a bridge method that blocks its thread fails the test here
        // instead of hanging it.
        assertTrue("bridge call timed out", done.await(10, java.util.concurrent.TimeUnit.SECONDS));
        // Checked and runtime exceptions are rethrown unchanged. Errors, such as a failed
        // assertion inside the bridge, are wrapped in AssertionError.
        if (err[0] instanceof Exception) throw (Exception) err[0];
        if (err[0] != null) throw new AssertionError(err[0]);
        return out[0];
    }

    /**
     * Calls a register_js method on the test's main thread: for methods that open a dialog themselves (on a device
     * the dialog lives on the bridge thread's looper; Robolectric can only drive dialogs of the main looper).
     */
    protected static Object callJsHere(Object bridge, String name, Object... args) throws Exception {
        // Unlike callJs, this invokes and returns the first method whose name and count match, and
        // no match throws NoSuchMethodException.
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The register_js object a page of this WebView talks to. */
    protected static Object bridge(android.view.View webView) {
        return Shadows.shadowOf((WebView) webView).getJavascriptInterface("register_js");
    }

    /** Runs the main looper until cond holds (the app's requests run on their own threads), at most 10 s. */
    protected static void waitFor(BooleanSupplier cond) {
        // The deadline is taken once. Each pass idles the main looper before checking cond, so
        // results that background threads posted back are delivered first.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            // Fails after about 10 s. Between passes the thread sleeps 20 ms so the app's worker
            // threads get time to run.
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
        // seen starts at -1, so the first pass always counts as a change and starts the quiet
        // timer.
        int seen = -1;
        long quietSince = 0;
        long end = System.currentTimeMillis() + 10000;
        // Unlike waitFor, running out of the 10 s just ends the loop without failing the test.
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
        // setup drives create, start, postCreate, resume and visible, so the returned activity is
        // already resumed and showing.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        return c.setup().get();
    }

    /**
     * Installs a stand-in WeChat app (package com.tencent.mm signed with WeChat's certificate, which the SDK checks),
     * so the real WeChat SDK sends requests: they show up as activities started in the application. Drops the
     * app's cached IWXAPI so it registers again against this install.
     */
    protected static void installWeChat() throws Exception {
        android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
        pi.packageName = "com.tencent.mm";
        pi.versionCode = 2000;
        pi.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature(WX_CERT)};
        pi.applicationInfo = new android.content.pm.ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        // The shadow package manager returns this PackageInfo, signatures included, to queries for
        // that package name.
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        java.lang.reflect.Field f = BaseActivity.class.getDeclaredField("wxApi");
        f.setAccessible(true);
        // This runs after the install, so the app's next registration finds the package in place.
        f.set(null, null);
    }

    /** WeChat's public signing certificate, as the WeChat SDK compares it. */
    private static final String WX_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /** Installs an app by package name (for the app's isAppInstalled checks). */
    protected static void installApp(String pkg) {
        // Only the name is set, with no signatures or version. That is enough for presence checks
        // but not for the signature check that installWeChat satisfies.
        android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
        pi.packageName = pkg;
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    /** A new image file in the app's cache, as the gallery would hand it over. */
    protected static java.io.File newImage() throws Exception {
        // createTempFile picks a unique name in the cache dir, so repeated picks never overwrite
        // each other.
        java.io.File f = java.io.File.createTempFile("shot", ".jpg", org.robolectric.RuntimeEnvironment.getApplication().getCacheDir());
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f); // a real 40x20 image
        return f;
    }

    /** Answers the gallery pick the activity started (UploadUtil.openPhoto) with a new image, lets the upload start. */
    protected static java.io.File pickPhoto(Activity a) throws Exception {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest req = Shadows.shadowOf(a).getLastRequestedPermission();
        // Grants only when the first permission of the last request is still denied (0 is
        // PERMISSION_GRANTED). The zero-filled result array then reports every requested
        // permission as granted.
        if (req != null && a.checkSelfPermission(req.requestedPermissions[0]) != 0) { // the user allows the gallery
            Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
            a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[req.requestedPermissions.length]);
        }
        Intent pick;
        while (!Intent.ACTION_PICK.equals((pick = nextStarted(a)).getAction())) ;
        java.io.File f = newImage();
        Shadows.shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(f)));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // UploadThread.go(100)
        return f;
    }

    /** Taps the yes button of the latest Alert dialog; returns its message. */
    protected static String alertYes() {
        // The latest dialog must contain R.id.msg and R.id.yes views, otherwise this throws. The
        // message is read before the click.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String msg = ((android.widget.TextView) d.findViewById(R.id.msg)).getText().toString();
        d.findViewById(R.id.yes).performClick();
        return msg;
    }

    /** The next activity the given one started, or null. */
    protected static Intent nextStarted(Activity a) {
        // Each call consumes one intent from the shadow's queue, so repeated calls walk through
        // everything the activity started.
        return Shadows.shadowOf(a).getNextStartedActivity();
    }
}
