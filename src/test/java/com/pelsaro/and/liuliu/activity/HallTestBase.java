/*
 * Robolectric helpers for the task-hall activity tests. They fake installed apps in the shadow
 * package manager, call JavaScript-bridge methods by reflection, and call the backend's task
 * endpoints over HTTP, requiring a "100000" answer. They also read and answer the latest dialog
 * and drive the image-upload round trip. uploadFromPage ties these steps together in a fixed
 * order: the page asks for an image, then pick answers the gallery intent the activity started for
 * result, then the test waits until the backend has a new upload and the page has received its
 * showImg call.
 */
package com.pelsaro.and.liuliu.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelsaro.and.liuliu.AppTestBase;
import com.pelsaro.and.liuliu.R;

import backend.User;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the task-hall tests (Book, Pdd, Taobao, Shot, WeChat video, comment) share: other apps, dialogs, uploads. */
public abstract class HallTestBase extends AppTestBase {

    /** Makes another app installed, with a launcher screen. */
    protected static void install(String pkg) {
        // Packages installed here stay visible to the app's PackageManager lookups for the rest of
        // the test.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pm.installPackage(pi);
        // The launcher component is always the package plus ".Main". For example,
        // install("com.xingin.xhs") registers com.xingin.xhs.Main with a MAIN/LAUNCHER filter, so
        // launch-intent lookups for that package resolve to it.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, f);
    }

    /** Calls a register_js method on the main thread (for bridge methods that show dialogs themselves). */
    protected static Object onMain(Object bridge, String name, Object... args) throws Exception {
        // getMethods sees only public methods, inherited ones included. The first method with a
        // matching name and argument count wins, so overloads with the same count are not told
        // apart. The call runs directly on the calling thread and is not posted anywhere.
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                // Needed when the bridge's class is not public; without it, invoking even a public
                // method throws IllegalAccessException.
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Calls the backend as a task page does (the pages are the server's), e.g. start_task, finish_task. */
    protected static String page(User u, String path, String params) throws Exception {
        // Only the login token is URL-encoded, so callers must pass params already encoded. For
        // example, path "v4/xiaohongshu/start_task" with params "tid=5001" requests
        // .../66/v4/xiaohongshu/start_task?uid=<uidCode>&login_token=<encoded token>&tid=5001.
        String q = "uid=" + u.uidCode + "&login_token=" + URLEncoder.encode(u.loginToken, "UTF-8") + "&" + params;
        try (InputStream in = new URL("http://h5.api.example/66/" + path + "?" + q).openStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The quoted "100000" may appear anywhere in the body. If it is absent, the failure
            // message carries the path and the whole answer.
            assertTrue(path + ": " + answer, answer.contains("\"100000\""));
            return answer;
        }
    }

    /** The text of the app's dialog (util.Alert) on screen. */
    protected static String alertText() {
        // Throws if the latest dialog has no R.id.msg view, or if no dialog was ever shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).getText().toString();
    }

    /** Answers the app's dialog on screen. */
    protected static void answer(boolean yes) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(yes ? R.id.yes : R.id.no).performClick();
        // Idling runs the work the click posted, such as a screen start or a dismissal, before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asserts the next screen the activity started and returns its intent. */
    protected static Intent started(Activity a, Class<?> cls) {
        // Idling first lets starts that were posted to the main looper be recorded. An implicit
        // intent with no component fails here with a NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = nextStarted(a);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    protected static WebView webView(Activity a, int id) {
        return a.findViewById(id);
    }

    /** The user picks an image in the gallery the screen opened; its upload must then come back. */
    protected static void pick(Activity a) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Requires that the activity started the gallery for a result; if it did not, there is no
        // intent to read.
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // nanoTime keeps the file names of repeated picks in one test distinct.
        File f = new File(a.getCacheDir(), "shot" + System.nanoTime() + ".jpg");
        Files.write(f.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        // The picked file goes back as the result's data URI with RESULT_OK, as a gallery would
        // return it.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the upload thread starts 100 ms later
    }

    /** The page asks for an image (uploadImg(key)); the user picks one; returns the key the host answered. */
    protected String uploadFromPage(Activity a, WebView wv) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The count taken before the call lets the wait below tell a new upload from earlier ones.
        int before = backend.uploads.byKey.size();
        callJs(bridge(wv), "uploadImg", "img1");
        pick(a);
        // Both conditions are needed because the upload and the page callback arrive
        // asynchronously and in no fixed order.
        waitFor(() -> backend.uploads.byKey.size() > before && String.valueOf(shadowOf(wv).getLastEvaluatedJavascript()).startsWith("showImg"));
        // The key in the last iteration position is taken as this upload's key.
        String key = (String) backend.uploads.byKey.keySet().toArray()[backend.uploads.byKey.size() - 1];
        String js = shadowOf(wv).getLastEvaluatedJavascript().replace('"', '\'').replace(" ", "").replace("\\/", "/");
        assertEquals("showImg('img1','" + "https://" + backend.uploads.byKey.get(key).host + "/" + key + "','" + key + "')", js);
        return key;
    }
}
