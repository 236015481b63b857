/*
 * Covers two PDD task flows on HallTestBase. One is the H5 screens, whose WebView bridge calls
 * start tasks and open history and submit screens. The other is the native screens, driven by
 * button clicks. Tests log in, install the PDD package where needed and set up task state through
 * page() calls to the backend. They then check started Intents, alerts, the clipboard and task
 * states in backend.tasks. Start screens open their submit screens only after a pause and resume,
 * so tests keep an ActivityController for them.
 */
package com.pelsaro.and.liuliu.activity.pdd;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.HallTestBase;
import com.pelsaro.and.liuliu.util.Cfg;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 拼夕夕 tasks: the H5 chain (the one the app opens) and the native chain. */
public class PddTest extends HallTestBase {

    private static final String PDD = "com.xunmeng.pinduoduo";
    /**
     * The task JSON passed as the task extra. Its code value must come back unchanged on the
     * clipboard.
     */
    private static final String TOKEN = "{\"tid\":\"6001\",\"price\":0.05,\"bargain\":\"2\",\"cash\":\"1\",\"code\":\"￥AbCdEfGhIjKlMnOp￥\",\"url\":\"\",\"upload_img_amount\":1}";

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Text of the first clip item. This throws when nothing has been copied.
     */
    private static String clip(Context c) {
        return ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void h5HallAsksForTheAppThenStartsTasksAndOpensHistories() throws Exception {
        login();
        PddIndexActivity a = start(PddIndexActivity.class, new Intent());
        // Without the package, the index alerts, and accepting opens the website as a data Intent.
        assertEquals("您还没有安装“拼夕夕”，请先安装！", alertText());
        answer(true);
        assertEquals("https://www.pinduoduo.com/home/", nextStarted(a).getDataString());

        install(PDD);
        // After the install, a fresh index is started, and its bridge now starts tasks.
        a = start(PddIndexActivity.class, new Intent());
        WebView wv = webView(a, R.id.pdd_index_webview);
        callJs(bridge(wv), "startTask", TOKEN);
        assertEquals("6001", new JSONObject(started(a, PddStartActivity.class).getStringExtra("task")).getString("tid"));
        callJs(bridge(wv), "toHistory");
        started(a, PddHistoryList.class);
        callJs(bridge(wv), "toHistoryH5");
        Intent h5 = started(a, PddHistoryListActivity.class);
        // Any result from the H5 history, even with code 0, makes the index reload its WebView.
        shadowOf(a).receiveResult(h5, 0, null);
        assertTrue(shadowOf(wv).getReloadInvocations() > 0);
    }

    @Test
    public void h5StartCopiesTokenOrOpensLinkThenSubmitsAndDrops() throws Exception {
        User u = login();
        install(PDD);
        // Starts task 6001 on the backend so that dropTask later has a task whose state can
        // change.
        page(u, "v4/pinduoduo/start_task", "tid=6001");
        ActivityController<PddStartActivity> c = Robolectric.buildActivity(PddStartActivity.class,
                new Intent().putExtra("task", TOKEN)).setup();
        PddStartActivity a = c.get();
        assertTrue(shadowOf(webView(a, R.id.pdd_start_webview)).getLastLoadedUrl().startsWith("https://")); // the page comes over https
        Object js = bridge(webView(a, R.id.pdd_start_webview));
        // An empty token and an empty link make toPdd alert that the task is faulty and should be
        // given up.
        onMain(js, "toPdd", "", ""); // the bridge thread has a Looper on a device: its dialog shows
        assertEquals("当前任务异常，请直接放弃[1]", alertText());
        answer(true);
        // A link is opened directly as the Intent's data.
        callJs(js, "toPdd", "https://m.pdd.example/a?id=12345678901234", "https://m.pdd.example/a?id=12345678901234");
        assertEquals("https://m.pdd.example/a?id=12345678901234", nextStarted(a).getDataString());
        // A token without a link is copied to the clipboard, and the PDD app is launched by its
        // package.
        callJs(js, "toPdd", "￥AbCdEfGhIjKlMnOp￥", "");
        assertEquals("￥AbCdEfGhIjKlMnOp￥", clip(a));
        assertEquals(PDD, nextStarted(a).getComponent().getPackageName());
        // Returning to the start screen is what opens the submit screen.
        c.pause().resume();
        started(a, PddSubmitActivity.class);
        // dropTask asks for confirmation. After yes, the backend task's state is 2 and the H5
        // index opens.
        callJs(js, "dropTask");
        settle();
        answer(true);
        settle();
        assertEquals(2, backend.tasks.of("pinduoduo", u).get("6001").state);
        started(a, PddIndexActivity.class);
    }

    @Test
    public void h5SubmitGetsTheUploadedShotAndGoesBackToTheHall() throws Exception {
        login();
        PddSubmitActivity s = start(PddSubmitActivity.class, new Intent().putExtra("task", TOKEN));
        WebView wv = webView(s, R.id.pdd_submit_webview);
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("https://")); // the page comes over https
        // uploadFromPage returns the upload's key, and that upload's host must be the img2 host.
        assertEquals("img2.app.example", backend.uploads.byKey.get(uploadFromPage(s, wv)).host);
        callJs(bridge(wv), "toIndex");
        started(s, PddIndexActivity.class);
    }

    @Test
    public void h5HistoryOpensTheNativeDetailWithTheTaskRequirements() throws Exception {
        User u = login();
        page(u, "v4/pinduoduo/start_task", "tid=6001");
        // The task must be started and finished with two images before its history detail has
        // anything to show.
        page(u, "v4/pinduoduo/finish_task", "tid=6001&imgs=upload/a.jpg,upload/b.jpg");
        PddHistoryListActivity h = start(PddHistoryListActivity.class, new Intent());
        callJs(bridge(webView(h, R.id.pdd_history_webview)), "toDetail", "6001");
        PddHistoryDetail d = start(PddHistoryDetail.class, started(h, PddHistoryDetail.class));
        settle();
        assertEquals("500积分", text(d, R.id.task_require_1));
        assertEquals("打开拼夕夕后，帮忙助力完成砍价", text(d, R.id.task_require_2));
        // textView7 is filled later than the requirement rows, so waitFor polls until it has text.
        waitFor(() -> text(d, R.id.textView7).length() > 0);
    }

    @Test
    public void nativeHallTakesATaskThroughStartAndSubmitThenShowsItInTheList() throws Exception {
        User u = login();
        install(PDD);
        PddIndex a = start(PddIndex.class, new Intent());
        settle();
        // The take-task button shows once the hall has loaded. A click starts task 6001 with state
        // 0.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn).getVisibility());
        a.findViewById(R.id.btn).performClick();
        settle();
        assertEquals(0, backend.tasks.of("pinduoduo", u).get("6001").state);
        ActivityController<PddStart> c = Robolectric.buildActivity(PddStart.class, started(a, PddStart.class)).setup();
        // btn_tv2 stays hidden for task 6001, while for task 6002 below it opens the cash link.
        assertEquals(View.GONE, c.get().findViewById(R.id.btn_tv2).getVisibility());
        c.get().findViewById(R.id.btn).performClick();
        // The copied text is the token followed by a fixed phrase.
        assertEquals("￥AbCdEfGhIjKlMnOp￥ 打开拼夕夕帮我砍一刀", clip(c.get()));
        assertEquals(PDD, nextStarted(c.get()).getComponent().getPackageName());
        c.pause().resume();
        PddSubmit s = start(PddSubmit.class, started(c.get(), PddSubmit.class));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The upload count is taken first so that waitFor can see the picked image's upload, which
        // completes off the main thread.
        int n = backend.uploads.byKey.size();
        s.findViewById(R.id.btn1).performClick();
        pick(s);
        waitFor(() -> backend.uploads.byKey.size() > n);
        settle();
        // Submitting sets the task's state to 1 and returns to the H5 index.
        s.findViewById(R.id.btn).performClick();
        settle();
        assertEquals(1, backend.tasks.of("pinduoduo", u).get("6001").state);
        started(s, PddIndexActivity.class);

        a.findViewById(R.id.history).performClick();
        PddHistoryList h = start(PddHistoryList.class, started(a, PddHistoryList.class));
        settle();
        assertEquals(Cfg.pdd("008"), text(h, R.id.tips));
        // Row 1 of the items list holds the task, and its first cell shows the tid with a leading
        // zero: 06001.
        LinearLayout row = (LinearLayout) ((LinearLayout) h.findViewById(R.id.items)).getChildAt(1);
        assertEquals("06001", ((TextView) row.getChildAt(0)).getText().toString());
    }

    @Test
    public void nativeLinkTaskOffersTheLinkAndTwoRefusalsStopTasksForAnHour() throws Exception {
        User u = login();
        install(PDD);
        page(u, "v4/pinduoduo/start_task", "tid=6002");
        String task = backend.tasks.of("pinduoduo", u).get("6002").task.toString();
        ActivityController<PddStart> c = Robolectric.buildActivity(PddStart.class, new Intent().putExtra("task", task)).setup();
        PddStart s = c.get();
        // For task 6002, the link button opens the cash URL, and the main button copies the same
        // URL and alerts.
        s.findViewById(R.id.btn_tv2).performClick();
        assertEquals("https://mobile.pdd.example/cash?id=6002", nextStarted(s).getDataString());
        s.findViewById(R.id.btn).performClick();
        assertEquals("https://mobile.pdd.example/cash?id=6002", clip(s));
        assertTrue(alertText().startsWith("链接已复制！！！"));

        // Both tasks are finished and then audited with state 2, which are the two refusals. The
        // hall then shows the Cfg.pdd("007") no-task text and a button to the KS screens.
        for (String tid : new String[]{"6001", "6002"}) {
            page(u, "v4/pinduoduo/start_task", "tid=" + tid);
            page(u, "v4/pinduoduo/finish_task", "tid=" + tid + "&imgs=upload/x.jpg");
            backend.tasks.audit("pinduoduo", u, tid, 2);
        }
        PddIndex a = start(PddIndex.class, new Intent());
        settle();
        assertTrue(text(a, R.id.notask).startsWith(Cfg.pdd("007")));
        assertEquals("去KS看看", text(a, R.id.notask_btn1));
    }
}
