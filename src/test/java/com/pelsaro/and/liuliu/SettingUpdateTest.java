/*
 * Exercises SettingActivity, the Kefu web screen and the update flow under Robolectric: the
 * version checks, the download through DownloadManager, the progress dialog, VersionReceiver's
 * handling of finished and clicked downloads, and the checks made before installing. The Downloads
 * shadow replaces Robolectric's DownloadManager, so a test can refuse enqueues and read sizes with
 * getInt. deliver() then plays the manager's part by writing the file, setting sizes and status,
 * and sending ACTION_DOWNLOAD_COMPLETE. services() fetches the application and manager before each
 * test, and two @After methods put back the seeded release and remove any download left running.
 */
package com.pelsaro.and.liuliu;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelsaro.and.liuliu.activity.common.AppAgreement;
import com.pelsaro.and.liuliu.activity.common.AppPolicy;
import com.pelsaro.and.liuliu.activity.index.CapitalActivity;
import com.pelsaro.and.liuliu.activity.index.Kefu;
import com.pelsaro.and.liuliu.activity.index.SettingActivity;
import com.pelsaro.and.liuliu.activity.index.VersionReceiver;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.SPUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import backend.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, customer service and the app update (VersionReceiver). */
@Config(shadows = SettingUpdateTest.Downloads.class)
public class SettingUpdateTest extends AppTestBase {

    /** Robolectric's DownloadManager, whose cursor also answers getInt for the sizes, as the platform's does. */
    @Implements(DownloadManager.class)
    public static class Downloads extends ShadowDownloadManager {
        /** The phone's download manager is switched off: it refuses every download, as such a phone does. */
        static boolean off;

        /**
         * Throws IllegalArgumentException while off is set, and otherwise queues the request as
         * Robolectric does.
         */
        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            if (off) throw new IllegalArgumentException("Unknown URL content://downloads/my_downloads");
            return super.enqueue(request);
        }

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query q) {
            // The status column keeps the wrapped getInt. Every other column is read with getLong
            // and cast to int.
            return new CursorWrapper(super.query(q)) {
                @Override
                public int getInt(int i) {
                    return i == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(i) : (int) getLong(i);
                }
            };
        }
    }
    private Application app;
    private DownloadManager dm;

    /**
     * Runs before each test, so dm belongs to the current test's application.
     */
    @org.junit.Before
    public void services() {
        app = RuntimeEnvironment.getApplication();
        dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @After
    public void seedRelease() {
        // Tests that publish a release with backend.update.release get the seeded one put back
        // here.
        backend.update.restore();
    }

    /** Downloads a test left running end with it: their progress timers stop now, not during a later test. */
    @After
    public void endDownloads() {
        // Scans ids 0 to 99 and removes each one the shadow still holds, then waits until no
        // showing dialog holds the download progress bar.
        for (long id = 0; id < 100; id++) if (shadowOf(dm).getRequest(id) != null) dm.remove(id);
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.pb_download) != null));
    }

    private File updateFile(String name) {
        // The update folder under the app's disk cache dir. The first test shows the settings
        // screen counting and clearing it.
        return new File(AppUtil.getDiskCacheDir(app) + "/update/" + name);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Plays the DownloadManager for the last download: half way, then all of it, fetched from the stand-in. */
    private File deliver(boolean ok) throws Exception {
        // Request ids are handed out from 0, so the newest download is the count minus one.
        long id = shadowOf(dm).getRequestCount() - 1;
        ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf(dm).getRequest(id));
        byte[] body;
        // The body is read from the request's own URI, so the file written below holds what that
        // URL serves.
        try (InputStream in = new URL(r.getUri().toString()).openStream()) {
            body = in.readAllBytes();
        }
        // 100 of 200 bytes is half, so the dialog must read 50.0%.
        r.setTotalSize(200);
        r.setBytesSoFar(100);
        waitFor(() -> text(ShadowDialog.getLatestDialog(), R.id.tv_process_download).equals("下载进度：50.0%"));
        // Written where the request was told to save, with the folders created first.
        File f = new File(r.getDestination().getPath());
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), body);
        // The sizes then equal the body length, 100%, and the status follows ok. The completion
        // broadcast carries the id that VersionReceiver looks up.
        r.setTotalSize(body.length);
        r.setBytesSoFar(body.length);
        r.setStatus(ok ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        settle();
        return f;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Signs the installed app with one certificate and says what the OS reads from the archive at f. */
    private void archive(File f, String pkg, String cert) {
        // The installed app gets one signature, and the archive at f reports pkg and cert. Package
        // and signature match only when pkg is this package and cert is the same hex.
        Signature mine = new Signature("3082010a0282010100aa");
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{mine};
        PackageInfo a = new PackageInfo();
        a.packageName = pkg;
        a.signatures = new Signature[]{new Signature(cert)};
        shadowOf(pm).setPackageArchiveInfo(f.getPath(), a);
    }

    @Test
    public void settingsShowVersionAndCacheClearItAndOpenTheirPages() throws Exception {
        // 1572864 bytes is 1.5 × 1048576, shown as 1.5M. Clearing deletes the file and shows 0M,
        // and a second clear reports that there is no cache.
        File cached = updateFile("old.apk");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[1572864]);
        SettingActivity s = start(SettingActivity.class, new Intent());
        settle(); // the server config the screen's start fetched
        assertEquals("9.0.1", text(s, R.id.cur_version));
        assertEquals("1.5M", text(s, R.id.user_index_cache_size));
        s.findViewById(R.id.user_index_cache).performClick();
        assertEquals("清除成功！", alertYes());
        assertFalse(cached.exists());
        assertEquals("0M", text(s, R.id.user_index_cache_size));
        s.findViewById(R.id.user_index_cache).performClick();
        assertEquals("没有缓存", alertYes());

        // After one click, each switch reads 1 from SPUtil.
        s.findViewById(R.id.user_index_switch).performClick();
        assertEquals(1, SPUtil.getIsDeletePhoto(s));
        s.findViewById(R.id.user_index_task_switch).performClick();
        assertEquals(1, SPUtil.getIsAutoGetTask(s));
        s.findViewById(R.id.user_index_agreement).performClick();
        assertEquals(AppAgreement.class.getName(), nextStarted(s).getComponent().getClassName());
        s.findViewById(R.id.user_index_policy).performClick();
        assertEquals(AppPolicy.class.getName(), nextStarted(s).getComponent().getClassName());

        // The started intent's data ends with k%3D, the encoded k=, followed by the encoded seeded
        // gqqs index key.
        s.findViewById(R.id.user_index_gqq).performClick();
        String key = backend.seed.getAsJsonObject("getcfg").getAsJsonObject("gqqs").get("index").getAsString();
        assertTrue(nextStarted(s).getDataString().endsWith("k%3D" + Uri.encode(key)));
        shadowOf(app).checkActivities(true); // no QQ here
        s.findViewById(R.id.user_index_gqq).performClick();
        // With no app to take the intent, the screen shows an alert instead.
        assertEquals("未安装QQ或安装的版本不支持", alertYes());
        shadowOf(app).checkActivities(false);

        // The settings check sends enter_id 2, and with the seeded release it reports the app as
        // current.
        s.findViewById(R.id.user_index_update).performClick();
        settle();
        assertEquals("2", backend.lastParams.get("/v4/version/index").get("enter_id"));
        assertEquals("当前已是最新版本", alertYes());
    }

    @Test
    public void kefuLoadsTheServicePageSharesItPicksFilesAndGoesBack() throws Exception {
        User u = login();
        // Given kfurl, Kefu loads it with uid, version and pkname appended as a query.
        Kefu k = start(Kefu.class, new Intent().putExtra("kfurl", "https://kf.example/chat"));
        WebView wv = k.findViewById(R.id.i_kefu_wv);
        assertEquals("https://kf.example/chat?uid=" + u.uid + "&version=9.0.1&pkname=com.pelsaro.and.liuliu", shadowOf(wv).getLastLoadedUrl());

        // Without kfurl the page comes from the server: the seeded kefu URL with partnerid=uid
        // appended.
        k = start(Kefu.class, new Intent());
        wv = k.findViewById(R.id.i_kefu_wv);
        settle();
        String page = backend.seed.get("kefu").getAsString() + "&partnerid=" + u.uid;
        assertEquals(page, shadowOf(wv).getLastLoadedUrl());
        shadowOf(wv).pushEntryToHistory(page); // the browser's history
        // A link followed inside the page loads in the same WebView, and the share below takes
        // that page's URL.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://kf.example/chat/2");
        shadowOf(wv).pushEntryToHistory("https://kf.example/chat/2");
        assertEquals("https://kf.example/chat/2", shadowOf(wv).getLastLoadedUrl());

        // Once WeChat is installed, the share menu item sends the current URL as EXTRA_TEXT to its
        // package.
        installApp("com.tencent.mm");
        shadowOf(k).clickMenuItem(R.id.menu_item_share_to_wx);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", share.getComponent().getPackageName());
        assertEquals("https://kf.example/chat/2", share.getStringExtra(Intent.EXTRA_TEXT));

        // The file chooser starts ACTION_CHOOSER, and the URI picked in the result reaches the
        // page's callback as a one-element array.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> cb = v -> chosen[0] = v;
        shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, cb, null);
        Intent chooser = nextStarted(k);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(k).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals(Uri.parse("content://media/1"), chosen[0][0]);

        String[] answer = new String[1];
        shadowOf(wv).getWebChromeClient().onPermissionRequest(new android.webkit.PermissionRequest() { // the chat wants the camera
            @Override public Uri getOrigin() { return Uri.parse("https://kf.example/"); }
            @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { answer[0] = "grant"; }
            @Override public void deny() { answer[0] = "deny"; }
        });
        assertNull(answer[0]); // nothing before the user answers
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("deny", answer[0]);

        // The first back goes back in the page history and consumes the key. The second back
        // finishes the screen.
        assertTrue(k.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        assertFalse(k.isFinishing());
        k.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(k.isFinishing());
    }

    @Test
    public void updatePromptDownloadsWithProgressAndInstallsTheCheckedApk() throws Exception {
        // Release 9.0.2 with code 902 is newer than the installed 9.0.1, so the settings check
        // prompts, with the notes split on ';' into lines.
        backend.update.release("9.0.2", 902, 0, 0, "app-902.apk", "修复问题;更快");
        SettingActivity s = start(SettingActivity.class, new Intent());
        s.findViewById(R.id.user_index_update).performClick();
        settle();
        assertEquals("修复问题\n更快", alertYes());
        DownloadManager.Request req = shadowOf(dm).getRequest(0);
        // Confirming queues a download of the release's file under apk66, with this title.
        assertEquals("http://img2.app.example/apk66/app-902.apk", shadowOf(req).getUri().toString());
        assertEquals("66联盟App下载更新", shadowOf(req).getTitle().toString());
        // The archive is given this package and the installed signature before delivery, so the
        // install goes ahead.
        archive(updateFile("app-902.apk"), app.getPackageName(), "3082010a0282010100aa");
        Dialog progress = ShadowDialog.getLatestDialog();
        File apk = deliver(true);
        waitFor(() -> !progress.isShowing());
        // Once the download finishes, the dialog closes at 100.0% and an install intent follows.
        assertEquals("下载进度：100.0%", text(progress, R.id.tv_process_download));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over as a MyFileProvider content URI, not a file path, and stays in
        // the update folder.
        assertEquals("content://com.pelsaro.and.liuliu.MyFileProvider/external_cache/update/app-902.apk", install.getDataString());
        assertTrue(apk.exists());
        Thread.sleep(1000); // the chmod the install runs
        // After the install starts, the file no longer has write permission for others.
        assertFalse(Files.getPosixFilePermissions(apk.toPath()).contains(java.nio.file.attribute.PosixFilePermission.OTHERS_WRITE));
    }

    @Test
    public void checkWithoutPromptAsksOnlyWhenTheServerSaysSo() throws Exception {
        // Through the CapitalActivity bridge, checkVersion sends enter_id 3. With the release's
        // third argument 0 it shows and downloads nothing. With 1 a new dialog shows the notes,
        // and confirming queues one download.
        CapitalActivity c = start(CapitalActivity.class, new Intent());
        Object js = bridge(c.findViewById(R.id.capital_webview));
        backend.update.release("9.0.2", 902, 0, 0, "app-902.apk", "新版本");
        MineTest.invoke(js, "checkVersion");
        settle();
        assertEquals("3", backend.lastParams.get("/v4/version/index").get("enter_id"));
        assertEquals(0, shadowOf(dm).getRequestCount());
        Dialog before = ShadowDialog.getLatestDialog();
        backend.update.release("9.0.2", 902, 1, 0, "app-902.apk", "新版本");
        MineTest.invoke(js, "checkVersion");
        settle();
        assertTrue(before != ShadowDialog.getLatestDialog());
        assertEquals("新版本", alertYes());
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    /** check() wants version_code above 901; checkNotAlert() any app_version but "9.0.1", and downloads at once. */
    @Test
    public void theTwoVersionCriteria() throws Exception {
        // Release 9.0.1 with code 902: checkNotAlert sees the installed version string and does
        // nothing, while check() sees 902 above 901 and prompts. Release 9.0.2 with code 901:
        // check() calls the app current, while checkNotAlert downloads b.apk at once as request 0.
        SettingActivity s = start(SettingActivity.class, new Intent());
        Object js = bridge(start(CapitalActivity.class, new Intent()).findViewById(R.id.capital_webview));
        backend.update.release("9.0.1", 902, 0, 0, "a.apk", "新版本");
        MineTest.invoke(js, "checkNotAlert");
        settle();
        assertEquals(0, shadowOf(dm).getRequestCount());
        s.findViewById(R.id.user_index_update).performClick();
        settle();
        assertEquals("新版本", text(ShadowDialog.getLatestDialog(), R.id.msg));

        backend.update.release("9.0.2", 901, 0, 0, "b.apk", "新版本");
        s.findViewById(R.id.user_index_update).performClick();
        settle();
        assertEquals("当前已是最新版本", alertYes());
        MineTest.invoke(js, "checkNotAlert");
        settle();
        assertEquals("http://img2.app.example/apk66/b.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    /** An APK is installed only with this package and this app's signature; any other is deleted. */
    @Test
    public void installChecksPackageAndSignatureAndStaysInTheUpdateFolder() throws Exception {
        Object js = bridge(start(CapitalActivity.class, new Intent()).findViewById(R.id.capital_webview));
        String url = "http://img2.app.example/apk66/";
        File f = updateFile("x.apk");
        // Three cases, each of which must leave no file and start nothing: no archive info,
        // another package with the right signature, and this package with another signature.
        for (String[] c : new String[][]{{null, null}, {"com.other.app", "3082010a0282010100aa"}, {app.getPackageName(), "3082010a0282010100bb"}}) {
            f.getParentFile().mkdirs();
            try (InputStream in = new URL(url + "x.apk").openStream()) { // this app's own build, unsigned
                Files.write(f.toPath(), in.readAllBytes());
            }
            if (c[0] != null) archive(f, c[0], c[1]);
            MineTest.invoke(js, "downloadApk", url + "x.apk");
            assertFalse(f.exists());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        // A URL ending in .. queues no download at all.
        MineTest.invoke(js, "downloadApk", url + "..");
        assertEquals(0, shadowOf(dm).getRequestCount());
    }

    @Test
    public void withTheDownloadManagerOffTheLinkOpensInTheBrowser() throws Exception {
        Object js = bridge(start(CapitalActivity.class, new Intent()).findViewById(R.id.capital_webview));
        // off is static and shared by every test, so finally resets it even if invoke throws.
        Downloads.off = true;
        try {
            MineTest.invoke(js, "downloadApk", "http://img2.app.example/apk66/h.apk");
        } finally {
            Downloads.off = false;
        }
        // A refused enqueue makes the app open the URL with ACTION_VIEW instead.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://img2.app.example/apk66/h.apk", view.getDataString());
    }

    @Test
    public void receiverDropsFailedAndClickedDownloads() throws Exception {
        Object js = bridge(start(CapitalActivity.class, new Intent()).findViewById(R.id.capital_webview));
        MineTest.invoke(js, "downloadApk", "http://img2.app.example/apk66/f.apk");
        Dialog progress = ShadowDialog.getLatestDialog();
        // The failed download is removed from the manager, and its progress dialog closes.
        deliver(false);
        assertNull(shadowOf(dm).getRequest(0));
        waitFor(() -> !progress.isShowing()); // the failed download's progress goes
        MineTest.invoke(js, "downloadApk", "http://img2.app.example/apk66/g.apk");
        // Clicking the notification for download 1, the second one, removes that download as well.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED)
                .putExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS, new long[]{1}));
        settle();
        assertNull(shadowOf(dm).getRequest(1));
    }

    @Test
    public void sizesAreShownInMegabytes() {
        // 1572864 / 1048576 = 1.5 gives 1.5M. 1000 bytes is under one megabyte and shows 0M.
        // 1073741824 / 1048576 = 1024 gives 1024M, with no change of unit.
        assertEquals("1.5M", VersionReceiver.M(1572864));
        assertEquals("0M", VersionReceiver.M(1000));
        assertEquals("1024M", VersionReceiver.M(1073741824));
    }
}
