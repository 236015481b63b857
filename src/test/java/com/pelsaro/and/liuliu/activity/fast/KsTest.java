/*
 * Drives the KS WebView screens under Robolectric against the in-process Backend. Each test logs
 * in, starts an activity, calls its JavaScript bridge methods by name, and then checks the next
 * started Intent, the alerts or the fields of the last upload. The follow tests need a fixed
 * order. First the start screen receives the profile HTML, which gives it a start snapshot. Then
 * the backend's following count changes, and then the submit screen receives the page again to
 * compare. Gallery, localObj and lastUploadFields are shared with the huoshan and official-account
 * tests, and Gallery.shot must be set before the provider is registered.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.AppTestBase;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.index.Kefu;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Map;

import backend.Backend;
import backend.User;

import static com.pelsaro.and.liuliu.activity.fast.KsNativeTest.fetch;
import static com.pelsaro.and.liuliu.activity.fast.KsNativeTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live KS chain (WebView pages): install, index, start -> submit with the follow check, audit, history, profiles. */
public class KsTest extends AppTestBase {

    /** The gallery, holding one screenshot taken just now. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates can read it. It must be set
         * before query runs, or shot.getPath() throws a NullPointerException.
         */
        public static File shot;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection and selection and always returns a single row: the shot's
         * path and the current time in seconds. The seconds come from millis / 1000 (5000 ms gives
         * 5), so the picture always looks as if it was just added.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data", "date_added"});
            c.addRow(new Object[]{shot.getPath(), System.currentTimeMillis() / 1000});
            return c;
        }
        /**
         * The remaining operations do nothing, and the submit screens only need query.
         */
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Returns the object the activity registered on its R.id.webview WebView under the JavaScript
     * name local_obj. Tests call showSource on it to hand in a page's HTML as though that hidden
     * WebView had loaded it.
     */
    public static Object localObj(android.app.Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview)).getJavascriptInterface("local_obj");
    }

    /**
     * Keeps the last element of byKey's values as the newest upload. get() throws
     * NoSuchElementException when there has been no upload.
     */
    public static Map<String, String> lastUploadFields() {
        return Backend.start().uploads.byKey.values().stream().reduce((x, y) -> y).get().fields;
    }

    /**
     * Asks the backend's start page for task 4002 as the given user and puts the profile link into
     * its data object under linkKey. put returns the same JSONObject, so the result is the whole
     * task ready to send. The tests use user_fast_link2 or user_fast_link as the key.
     */
    private JSONObject followTask(User u, String linkKey, String link) throws Exception {
        return new JSONObject(page(u, "/v4/kuaishou/start_kuaishou_task?tid=4002")).getJSONObject("data").put(linkKey, link);
    }

    @Test
    public void installPageOpensIndexOnceKsIsThere() throws Exception {
        login();
        FastInstallActivity a = start(FastInstallActivity.class, new Intent());
        Object js = bridge(a.findViewById(R.id.fast_install_webview));
        // Before the KS package is installed, toInstall opens the mobile site as a plain data
        // Intent.
        callJs(js, "toInstall");
        assertEquals("http://m.kuaishou.com/", nextStarted(a).getDataString());
        installApp("com.smile.gifmaker");
        // Once the package is installed, toCheck starts the index and finishes the install page,
        // so the install page does not stay behind it.
        callJs(js, "toCheck");
        assertEquals(FastIndexActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void indexPageLoggedOutOpensItsQueryAndSendsOtherSitesOutside() {
        // No login is done here, yet the index still loads its page with a ts query parameter
        // appended.
        FastIndexActivity a = start(FastIndexActivity.class, new Intent().putExtra("openAdvert", true));
        WebView wv = a.findViewById(R.id.wv);
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("https://h5.app.example/html/fast/fast_index.html?ts="));
        android.webkit.WebViewClient c = shadowOf(wv).getWebViewClient();
        // The page's own host is kept inside the same WebView: true is returned and the last
        // loaded URL changes. Another host is also intercepted, but it is sent out as an Intent
        // instead.
        assertTrue(c.shouldOverrideUrlLoading(wv, "https://h5.app.example/html/fast/fast_start.html"));
        assertEquals("https://h5.app.example/html/fast/fast_start.html", shadowOf(wv).getLastLoadedUrl());
        assertTrue(c.shouldOverrideUrlLoading(wv, "https://www.other.example/"));
        assertEquals("https://www.other.example/", nextStarted(a).getDataString());
    }

    @Test
    public void indexPageOpensTheKsScreens() throws Exception {
        login();
        FastIndexActivity a = start(FastIndexActivity.class, new Intent());
        Object js = bridge(a.findViewById(R.id.wv));
        // Each pair is a bridge method and the activity class it must start next.
        String[][] calls = {{"toAudit", FastAuditActivity.class.getName()}, {"toHistory", FastHistoryList.class.getName()},
                {"toHistory1", FastHistoryListActivity.class.getName()}, {"toPerson", FastPersonSubmitActivity.class.getName()},
                {"toShowPerson", FastPersonShowActivity.class.getName()}};
        for (String[] c : calls) {
            callJs(js, c[0]);
            assertEquals(c[1], nextStarted(a).getComponent().getClassName());
        }
        // toCancelTeach hands its URL to the Kefu screen as the kfurl extra.
        callJs(js, "toCancelTeach", "http://h5.app.example/kf.html");
        Intent kf = nextStarted(a);
        assertEquals(Kefu.class.getName(), kf.getComponent().getClassName());
        assertEquals("http://h5.app.example/kf.html", kf.getStringExtra("kfurl"));
        // startTask completes asynchronously, so settle() must run before the started Intent is
        // read. The task JSON travels on under the task extra.
        callJs(js, "startTask", "{\"tid\":\"4001\"}");
        settle();
        assertEquals("4001", new JSONObject(nextStarted(a).getStringExtra("task")).getString("tid"));
    }

    @Test
    public void followTaskUploadsTheProfileBeforeAndAfterWithTheScreenshot() throws Exception {
        User u = login();
        // The key "ks" + uid must match the key put into backend.kuaishou.following below.
        String link = "http://www.kuaishou.example/profile/ks" + u.uid;
        FastIndexActivity index = start(FastIndexActivity.class, new Intent());
        callJs(bridge(index.findViewById(R.id.wv)), "startTask", followTask(u, "user_fast_link2", link).toString());
        settle();
        // A controller is kept because the start screen opens the submit screen only after the
        // pause and resume further down.
        ActivityController<FastStartActivity> sc = Robolectric.buildActivity(FastStartActivity.class, nextStarted(index)).setup();
        assertEquals(link, shadowOf((WebView) sc.get().findViewById(R.id.webview)).getLastLoadedUrl());
        // This first fetch, with the following count still 0, becomes the start snapshot that the
        // upload reports as start.
        callJs(localObj(sc.get()), "showSource", fetch(link)); // the hidden profile page has loaded
        callJs(bridge(sc.get().findViewById(R.id.fast_start_webview)), "toFast");
        assertEquals("kwai://profile/4002", nextStarted(sc.get()).getDataString());
        // Changing the backend between the two fetches is what makes end read "关注 1" while start
        // reads "关注 0".
        backend.kuaishou.following.put("ks" + u.uid, 1); // followed in KS
        sc.pause().resume();

        // The media provider, a fresh image and read permission are all in place before the submit
        // screen starts, so it finds the screenshot and offers it.
        Gallery.shot = newImage();
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        FastSubmitActivity submit = start(FastSubmitActivity.class, nextStarted(sc.get()));
        callJs(localObj(submit), "showSource", fetch(link));
        settle();
        assertEquals("检测到你刚刚的截图，是否直接上传？", alertYes());
        // The upload after the alert is confirmed is queued on the main looper. Idling 100 ms and
        // then settling lets it reach the backend.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        settle();
        Map<String, String> f = lastUploadFields();
        assertEquals("douyinData", f.get("key"));
        assertEquals("4002", f.get("tid"));
        assertTrue(f.get("start").contains("关注 0") && f.get("end").contains("关注 1"));
        // After the upload, the submit page is told to show the image in slot img1, with the id in
        // double quotes.
        assertTrue(shadowOf((WebView) submit.findViewById(R.id.fast_submit_webview)).getLastEvaluatedJavascript().startsWith("showImg(\"img1\""));
    }

    @Test
    public void verificationPageAtTheEndStillOffersTheScreenshot() throws Exception {
        User u = login();
        // The "e" + uid profile exists, so the start screen gets a real snapshot; only the end
        // page is a verification page.
        String link = "http://www.kuaishou.example/profile/e" + u.uid;
        Intent go = new Intent().putExtra("task", followTask(u, "user_fast_link", link).toString());
        FastStartActivity st = start(FastStartActivity.class, go);
        callJs(localObj(st), "showSource", fetch(link));
        settle(); // the start snapshot
        Gallery.shot = newImage();
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        FastSubmitActivity submit = start(FastSubmitActivity.class, go);
        callJs(localObj(submit), "showSource", "<html><body>请进行安全验证</body></html>");
        settle();
        assertEquals("检测到你刚刚的截图，是否直接上传？", alertYes());
    }

    @Test
    public void verificationPageInsteadOfTheProfileIsReportedWithTheUpload() throws Exception {
        User u = login();
        Intent go = new Intent().putExtra("task", followTask(u, "user_fast_link", "http://www.kuaishou.example/profile/v" + u.uid).toString());
        FastStartActivity st = start(FastStartActivity.class, go);
        callJs(localObj(st), "showSource", "<html><body>请进行安全验证</body></html>");
        FastSubmitActivity submit = start(FastSubmitActivity.class, go);
        // No gallery provider is set up in this test, so the image is supplied through pickPhoto
        // after uploadImg asks for one.
        callJs(bridge(submit.findViewById(R.id.fast_submit_webview)), "uploadImg", "img1");
        settle();
        pickPhoto(submit);
        settle();
        Map<String, String> f = lastUploadFields();
        assertEquals("douyinErrData", f.get("key"));
        assertEquals("-2", f.get("status"));
        assertEquals(u.uid, f.get("uid"));
    }
}
