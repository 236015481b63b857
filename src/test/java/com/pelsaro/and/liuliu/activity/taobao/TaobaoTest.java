/*
 * Checks the task screens that sit on WebView pages for the app named by TAOBAO. They cover the
 * hall's install prompt and ad client, the start page that launches that app and hands over to
 * submit on return, and the submit page's uploads and photo deletion. Every test logs in first,
 * drives pages through callJs on their bridges and reads outcomes from started activities, alerts,
 * toasts and the in-memory backend. TASK carries tid 7001, the deep link the start page exposes,
 * and upload_img_amount 1.
 */
package com.pelsaro.and.liuliu.activity.taobao;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.HallTestBase;
import com.pelsaro.and.liuliu.util.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import app.util.AdWebViewClient;
import backend.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 掏宝 tasks (all H5 shells). */
public class TaobaoTest extends HallTestBase {

    /**
     * This package name is passed to install and compared with the launched component, and the
     * hall checks for it before showing its page.
     */
    private static final String TAOBAO = "com.taobao.taobao";
    private static final String TASK = "{\"tid\":\"7001\",\"url\":\"taobao://shop.example/7001\",\"upload_img_amount\":1}";

    /** The gallery as MediaStore answers for a picked file it does not list. */
    public static class EmptyMedia extends ContentProvider {
        /**
         * Returning true marks the provider as loaded, so setupContentProvider can register it.
         */
        public boolean onCreate() { return true; }
        /**
         * Every query returns an empty cursor with the requested columns, so a lookup of any
         * picked file finds no row, and the write operations do nothing.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void hallAsksForTheAppShowsTheAdAndStartsTasksAndHistory() throws Exception {
        login();
        // Without the app installed, the hall first raises an install alert.
        TaobaoIndexActivity a = start(TaobaoIndexActivity.class, new Intent());
        assertEquals("您还没有安装“掏宝”，请先安装！", alertText());
        // Declining closes the hall, while accepting on a second start opens the download page
        // URL.
        answer(false);
        assertTrue(a.isFinishing());
        a = start(TaobaoIndexActivity.class, new Intent());
        answer(true);
        assertEquals("https://h5.m.taobao.com/bcec/downloadTaobao.html", nextStarted(a).getDataString());

        install(TAOBAO);
        // Once the app is installed and openAdvert is set, the WebView gets AdWebViewClient, and a
        // link the page follows loads in that same WebView.
        a = start(TaobaoIndexActivity.class, new Intent().putExtra("openAdvert", true));
        WebView wv = webView(a, R.id.wv);
        assertTrue(shadowOf(wv).getWebViewClient() instanceof AdWebViewClient);
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://h5.taskapp.example/html/ad.html");
        assertEquals("http://h5.taskapp.example/html/ad.html", shadowOf(wv).getLastLoadedUrl());
        callJs(bridge(wv), "startTask", TASK);
        started(a, TaobaoStartActivity.class);
        callJs(bridge(wv), "toHistory");
        // The intent from started is passed to start, so the list and the detail page open with
        // the extras the previous page set.
        TaobaoHistoryListActivity h = start(TaobaoHistoryListActivity.class, started(a, TaobaoHistoryListActivity.class));
        callJs(bridge(webView(h, R.id.wv)), "toDetail", "7001");
        TaobaoHistoryDetailActivity d = start(TaobaoHistoryDetailActivity.class, started(h, TaobaoHistoryDetailActivity.class));
        assertEquals("7001", callJs(bridge(webView(d, R.id.wv)), "getTid"));
    }

    @Test
    public void startOpensTaobaoThenSubmitAndDrops() throws Exception {
        // u is kept so this user's task state can be looked up in the backend after the drop.
        User u = login();
        install(TAOBAO);
        page(u, "v4/taobao/start_task", "tid=7001");
        // A controller is kept because the hand-over to submit happens on resume, after coming
        // back from the launched app.
        ActivityController<TaobaoStartActivity> c = Robolectric.buildActivity(TaobaoStartActivity.class,
                new Intent().putExtra("task", TASK)).setup();
        Object js = bridge(webView(c.get(), R.id.taobao_start_webview));
        assertEquals("taobao://shop.example/7001", new org.json.JSONObject((String) callJs(js, "getTask")).getString("url"));
        // toTaobao launches the app's package, and the pause and resume after it stand for the
        // user returning, which must start TaobaoSubmitActivity.
        callJs(js, "toTaobao");
        assertEquals(TAOBAO, nextStarted(c.get()).getComponent().getPackageName());
        c.pause().resume();
        started(c.get(), TaobaoSubmitActivity.class);
        // dropTask asks for confirmation, and settling before and after answer lets the alert
        // appear and the drop request finish before state 2 and the hall start are checked.
        callJs(js, "dropTask");
        settle();
        answer(true);
        settle();
        assertEquals(2, backend.tasks.of("taobao", u).get("7001").state);
        started(c.get(), TaobaoIndexActivity.class);
    }

    @Test
    public void submitUploadsToItsHostAndDeletesThePhotoWhenTheUserAsks() throws Exception {
        login();
        Robolectric.setupContentProvider(EmptyMedia.class, "media");
        TaobaoSubmitActivity s = start(TaobaoSubmitActivity.class, new Intent().putExtra("task", TASK));
        // With the delete-photo setting at 1, a successful upload removes the picked file, whose
        // path comes from getSubmitImagPath.
        SPUtil.setIsDeletePhoto(s, 1);
        WebView wv = webView(s, R.id.taobao_submit_webview);
        // uploadFromPage makes the page pick and upload a photo and returns the stored key, whose
        // host shows where this page posts.
        String key = uploadFromPage(s, wv);
        assertEquals("img2.taskapp.example", backend.uploads.byKey.get(key).host);
        File picked = new File(SPUtil.getSubmitImagPath(s));
        assertFalse(picked.exists());
        // a photo whose upload fails (an empty file, which the host refuses) stays for the user to send again
        callJs(bridge(wv), "uploadImg", "img1");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        File empty = new File(s.getCacheDir(), "empty.jpg");
        assertTrue(empty.createNewFile());
        // The empty file comes back as the picked image with RESULT_OK, the way a gallery answers.
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(empty)));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200)); // the upload starts 100 ms later
        waitFor(() -> "图片上传失败，请重新上传".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The failed upload leaves the file in place, even though deletion is on.
        assertTrue(empty.exists());
        callJs(bridge(wv), "toIndex");
        started(s, TaobaoIndexActivity.class);
    }
}
