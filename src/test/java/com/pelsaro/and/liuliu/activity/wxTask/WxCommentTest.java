/*
 * Covers two families of WebView task screens through their JavaScript bridges: the video tasks
 * under WXTaskIndexActivity and the comment tasks under CommentIndexActivity. The hall test also
 * checks that the read and subscribe shares reach the backend. The start test runs both families
 * through one table, so both must follow the same resume, submit and drop flow. The submit test
 * checks that each page posts to its own upload host and returns to its own hall, and the last
 * test reaches the vote page from the home tab of MainActivity.
 */
package com.pelsaro.and.liuliu.activity.wxTask;

import android.content.Intent;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.MainActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.HallTestBase;
import com.pelsaro.and.liuliu.activity.comment.CommentHistoryListActivity;
import com.pelsaro.and.liuliu.activity.comment.CommentIndexActivity;
import com.pelsaro.and.liuliu.activity.comment.CommentStartActivity;
import com.pelsaro.and.liuliu.activity.comment.CommentSubmitActivity;
import com.pelsaro.and.liuliu.activity.common.ToToutou;
import com.pelsaro.and.liuliu.util.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The WeChat video tasks, the 公众号评论 (comment) tasks, the read/subscribe shares of their halls, and the vote page. */
public class WxCommentTest extends HallTestBase {

    /**
     * Tids 8001 and 9001 come back from getTid, and after a drop they key the task state kept by
     * the backend.
     */
    private static final String VIDEO = "{\"tid\":\"8001\",\"upload_img_amount\":1}";
    private static final String COMMENT = "{\"tid\":\"9001\",\"upload_img_amount\":1}";

    @Test
    public void hallsStartTasksOpenHistoryAndShareTheReadAndSubscribeLinks() throws Exception {
        User u = login();
        WXTaskIndexActivity wx = start(WXTaskIndexActivity.class, new Intent());
        Object js = bridge(webView(wx, R.id.wv));
        callJs(js, "startTask", VIDEO);
        started(wx, WXVideoStartActivity.class);
        callJs(js, "toStart", COMMENT);
        started(wx, CommentStartActivity.class);
        callJs(js, "toHistory");
        WXTaskHistoryActivity h = start(WXTaskHistoryActivity.class, started(wx, WXTaskHistoryActivity.class));
        // The history URL starts with the page address and this user's uidCode.
        assertTrue(shadowOf(webView(h, R.id.wv)).getLastLoadedUrl().startsWith("https://h5.example/html/wxtask/wx_history.html?uid=" + u.uidCode));
        callJs(js, "toRead");
        settle();
        assertTrue(backend.requests.contains("/v4/version/url_read"));
        // toRead also stores today's date as yyyyMMdd under last_task_day, compared here with
        // today formatted in the default time zone.
        assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()), SPUtil.read(wx, "last_task_day"));

        CommentIndexActivity c = start(CommentIndexActivity.class, new Intent());
        WebView cv = webView(c, R.id.activity_commentindex_webview);
        callJs(bridge(cv), "toStart", COMMENT);
        started(c, CommentStartActivity.class);
        callJs(bridge(cv), "toSubmit", COMMENT);
        started(c, CommentSubmitActivity.class);
        callJs(bridge(cv), "toHistory");
        Intent hist = started(c, CommentHistoryListActivity.class);
        start(CommentHistoryListActivity.class, hist);
        // Returning from history with result code 0 and no data makes the hall reload its WebView
        // exactly once.
        shadowOf(c).receiveResult(hist, 0, null);
        assertEquals(1, shadowOf(cv).getReloadInvocations());
        // n marks the request count before toSubscribe, so only requests made after it are
        // searched.
        int n = backend.requests.size();
        callJs(bridge(cv), "toSubscribe");
        settle();
        assertTrue(backend.requests.subList(n, backend.requests.size()).contains("/v4/version/url_subscribe"));
    }

    @Test
    public void startsGoToSubmitAfterTheTaskAndDropToTheirOwnHall() throws Exception {
        User u = login();
        // Each row holds the backend task kind, the tid, the task JSON, the start activity, its
        // WebView id, the submit activity and the hall the drop returns to.
        Object[][] cases = {{"wxvideo", "8001", VIDEO, WXVideoStartActivity.class, R.id.wxvideo_start_web, WXVideoSubmitActivity.class, WXTaskIndexActivity.class},
                {"comment", "9001", COMMENT, CommentStartActivity.class, R.id.activity_commentstart_webview, CommentSubmitActivity.class, CommentIndexActivity.class}};
        for (Object[] k : cases) {
            page(u, "v4/" + k[0] + "/start_task", "tid=" + k[1]);
            // The cast from the row element cannot be checked, hence the suppression.
            @SuppressWarnings("unchecked")
            ActivityController<? extends android.app.Activity> c = Robolectric.buildActivity((Class<android.app.Activity>) k[3], new Intent().putExtra("task", (String) k[2])).setup();
            Object js = bridge(webView(c.get(), (int) k[4]));
            assertEquals(k[1], callJs(js, "getTid"));
            // After updateUI, the resume must start the submit activity, and toSubmit must start
            // it again.
            callJs(js, "updateUI");
            c.pause().resume();
            started(c.get(), (Class<?>) k[5]);
            callJs(js, "toSubmit");
            started(c.get(), (Class<?>) k[5]);
            callJs(js, "dropTask");
            settle();
            answer(true);
            settle();
            // The drop must leave the task for this kind and tid at state 2 before the test checks
            // that the family's own hall opens.
            assertEquals(2, backend.tasks.of((String) k[0], u).get(k[1]).state);
            started(c.get(), (Class<?>) k[6]);
        }
    }

    @Test
    public void submitsGetTheUploadedShotAndGoBackToTheirOwnHall() throws Exception {
        login();
        WXVideoSubmitActivity v = start(WXVideoSubmitActivity.class, new Intent().putExtra("task", VIDEO));
        WebView vv = webView(v, R.id.wxvideo_submit_web);
        // Each submit page posts to its own host: img2.example for video and img2.site.example for
        // comments.
        assertEquals("img2.example", backend.uploads.byKey.get(uploadFromPage(v, vv)).host);
        callJs(bridge(vv), "toIndex");
        started(v, WXTaskIndexActivity.class);

        CommentSubmitActivity c = start(CommentSubmitActivity.class, new Intent().putExtra("task", COMMENT));
        assertEquals("公众号评论", c.getSupportActionBar().getTitle().toString());
        WebView cv = webView(c, R.id.activity_commentsubmit_webview);
        assertTrue(shadowOf(cv).getLastLoadedUrl().startsWith("https://")); // the page comes over https
        assertEquals("img2.site.example", backend.uploads.byKey.get(uploadFromPage(c, cv)).host);
        callJs(bridge(cv), "toIndex");
        started(c, CommentIndexActivity.class);
    }

    @Test
    public void taskPageVoteOpensTheVotePageWithTheLogin() throws Exception {
        User u = login();
        MainActivity main = start(MainActivity.class, new Intent());
        settle();
        // The home fragment's WebView carries the bridge whose vote call opens ToToutou.
        Object tasks = bridge(main.getSupportFragmentManager().findFragmentByTag("home").getView().findViewById(R.id.wv));
        callJs(tasks, "vote");
        ToToutou t = start(ToToutou.class, started(main, ToToutou.class));
        String url = shadowOf(webView(t, R.id.wv)).getLastLoadedUrl();
        // The vote URL carries this user's uidCode, and ToToutou is titled "投票".
        assertTrue(url.startsWith("https://h5.app.example/html/vote/vote_index.html?uid=" + u.uidCode));
        assertEquals("投票", t.getSupportActionBar().getTitle().toString());
        assertTrue(bridge(webView(t, R.id.wv)) != null);
    }
}
