/*
 * Tests the xiaohongshu task screens in two families: H5 activities, driven through their
 * WebView's JavaScript bridge, and native activities, driven by clicking views. Each test sets the
 * in-process backend's state directly or through the page endpoints. It can set a book review
 * status, audit a task, or take and finish one. It then starts a screen, settles the looper and
 * checks dialog texts, started intents, view visibility and the backend state the screen changed.
 */
package com.pelsaro.and.liuliu.activity.book;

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

import backend.Tasks;
import backend.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 小红薯 (xiaohongshu) tasks: the H5 chain, the native chain, the account review and the attention tutorial. */
public class BookTest extends HallTestBase {

    /**
     * Package id passed to install; once installed, the halls go on past their install prompt.
     */
    private static final String XHS = "com.xingin.xhs";

    /**
     * Screens read the task as a JSON string in the "task" extra, using fields such as tid, url,
     * local_task_type, attention and xhsid.
     */
    private static Intent task(String json) {
        return new Intent().putExtra("task", json);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Brings one task of a family to audited state 1 using the family-specific endpoints. For
     * example, pass(u, "xiaohongshu_xhs_exam", "5901", "xhs_exam") calls start_xhs_exam and
     * finish_xhs_exam for tid 5901, then audits it with 1.
     */
    private void pass(User u, String family, String tid, String path) throws Exception {
        page(u, "v4/xiaohongshu/start_" + path, "tid=" + tid);
        page(u, "v4/xiaohongshu/finish_" + path, "tid=" + tid + "&imgs=upload/x.jpg");
        backend.tasks.audit(family, u, tid, 1);
    }

    @Test
    public void h5HallAsksForTheAppThenStartsTasksAndOpensHistoriesAndAudit() throws Exception {
        User u = login();
        BookIndexActivity a = start(BookIndexActivity.class, new Intent());
        // The app is not installed yet, so the hall opens with the install prompt instead of its
        // page.
        assertEquals("您还没有安装“小红薯”，请先安装！", alertText());
        answer(true);
        assertEquals("https://www.xiaohongshu.com/", nextStarted(a).getDataString());
        // A fresh hall is needed for the "no" branch because the first one already took "yes";
        // "no" finishes the hall.
        BookIndexActivity b = start(BookIndexActivity.class, new Intent());
        answer(false);
        assertTrue(b.isFinishing());

        install(XHS);
        a = start(BookIndexActivity.class, new Intent());
        WebView wv = webView(a, R.id.book_index_webview);
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("https://h5.taskhost.example/html/book/book_index.html?uid=" + u.uidCode));
        callJs(bridge(wv), "startTask", "{\"tid\":\"5001\"}");
        // startTask passes its JSON argument on unchanged as the start screen's "task" extra.
        assertEquals("5001", new JSONObject(started(a, BookStartActivity.class).getStringExtra("task")).getString("tid"));
        callJs(bridge(wv), "toHistory");
        // toHistory opens the native history list, while toHistoryH5 opens the WebView history
        // list.
        started(a, BookHistoryList.class);
        callJs(bridge(wv), "toHistoryH5");
        started(a, BookHistoryListActivity.class);
        callJs(bridge(wv), "toAudit");
        started(a, BookAuditActivity.class);
    }

    @Test
    public void h5StartSendsUserToTheAppThenToSubmitAndDrops() throws Exception {
        User u = login();
        // The task is taken at the server first, so that dropping it later has a record to change.
        page(u, "v4/xiaohongshu/start_task", "tid=5001");
        // Built through a controller so that pause and resume can stand for leaving for the app
        // and coming back.
        ActivityController<BookStartActivity> c = Robolectric.buildActivity(BookStartActivity.class,
                task("{\"tid\":\"5001\",\"url\":\"xhsdiscover://item/5001\"}")).setup();
        BookStartActivity a = c.get();
        assertTrue(shadowOf(webView(a, R.id.book_start_webview)).getLastLoadedUrl().startsWith("https://")); // the page comes over https
        Object js = bridge(webView(a, R.id.book_start_webview));
        assertEquals("5001", callJs(js, "getTid"));
        callJs(js, "toBook");
        // toBook opens the url from the task extra as its data.
        assertEquals("xhsdiscover://item/5001", nextStarted(a).getDataString());
        c.pause().resume();
        started(a, BookSubmitActivity.class);

        callJs(js, "dropTask");
        settle();
        assertEquals("确定放弃这个任务吗？", alertText());
        answer(true);
        settle();
        // After a confirmed drop the server records the task with state 2, and the screen returns
        // to the H5 hall.
        assertEquals(2, backend.tasks.of("xiaohongshu", u).get("5001").state);
        started(a, BookIndexActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void h5SubmitAndAuditPagesGetTheUploadedShot() throws Exception {
        User u = login();
        page(u, "v4/xiaohongshu/start_task", "tid=5001");
        BookSubmitActivity s = start(BookSubmitActivity.class, task("{\"tid\":\"5001\"}"));
        WebView wv = webView(s, R.id.book_submit_webview);
        String key = uploadFromPage(s, wv);
        // Shots from the submit page are stored under the img2.app.example host; finish_task then
        // stores that key as the task's imgs.
        assertEquals("img2.app.example", backend.uploads.byKey.get(key).host);
        page(u, "v4/xiaohongshu/finish_task", "tid=5001&imgs=" + key);
        assertEquals(key, backend.tasks.of("xiaohongshu", u).get("5001").imgs);
        callJs(bridge(wv), "toIndex");
        started(s, BookIndexActivity.class);
        assertTrue(s.isFinishing());

        BookAuditActivity au = start(BookAuditActivity.class, new Intent());
        uploadFromPage(au, webView(au, R.id.book_audit_webview));
    }

    @Test
    public void h5HistoryOpensTheNativeDetailWithTheShots() throws Exception {
        User u = login();
        page(u, "v4/xiaohongshu/start_task", "tid=5001");
        page(u, "v4/xiaohongshu/finish_task", "tid=5001&imgs=upload/a.jpg");
        BookHistoryListActivity h = start(BookHistoryListActivity.class, new Intent());
        WebView wv = webView(h, R.id.book_history_webview);
        callJs(bridge(wv), "toDetail", "5001");
        Intent detail = started(h, BookHistoryDetail.class);
        // A result with code 0 and no data is enough to make the history page reload exactly once.
        shadowOf(h).receiveResult(detail, 0, null);
        assertEquals(1, shadowOf(wv).getReloadInvocations());

        BookHistoryDetail d = start(BookHistoryDetail.class, detail);
        assertEquals("任务编号：5001", text(d, R.id.tid));
        // The detail text is filled asynchronously from the backend, so the test polls for it.
        waitFor(() -> text(d, R.id.textView6).length() > 0);
        assertEquals(View.INVISIBLE, d.findViewById(R.id.textView7).getVisibility());
        // For a tid the server does not have (5999), textView16 becomes visible.
        BookHistoryDetail none = start(BookHistoryDetail.class, new Intent().putExtra("tid", "5999"));
        settle();
        assertEquals(View.VISIBLE, none.findViewById(R.id.textView16).getVisibility());
    }

    @Test
    public void nativeHallSendsAnUnreviewedUserToTheReviewWhichUploadsTheProfile() throws Exception {
        User u = login();
        install(XHS);
        BookIndex a = start(BookIndex.class, new Intent());
        settle();
        a.findViewById(R.id.btn).performClick();
        assertEquals(Cfg.xhs("009"), alertText());
        answer(true);
        // BookAudit is started with the exact intent the hall fired, so it gets the hall's extras.
        BookAudit au = start(BookAudit.class, started(a, BookAudit.class));
        au.findViewById(R.id.d_start_btn1).performClick();
        assertEquals("请上传截图，再提交", alertText());
        answer(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        int n = backend.uploads.byKey.size();
        au.findViewById(R.id.btn1).performClick();
        pick(au);
        waitFor(() -> backend.uploads.byKey.size() > n);
        settle();
        au.findViewById(R.id.d_start_btn1).performClick();
        settle();
        assertEquals(1, backend.book.of(u).checkStatus);
        assertTrue(au.isFinishing());

        BookIndex again = start(BookIndex.class, new Intent());
        settle();
        assertEquals(Cfg.xhs("004"), text(again, R.id.notask));
        assertEquals(View.GONE, again.findViewById(R.id.btn).getVisibility());
    }

    @Test
    public void nativeHallGivesTheExamFirstThroughStartAndSubmitThenTasks() throws Exception {
        User u = login();
        install(XHS);
        backend.book.review(u, 2, null);
        BookIndex a = start(BookIndex.class, new Intent());
        settle();
        a.findViewById(R.id.btn).performClick();
        settle();
        Intent in = started(a, BookStart.class);
        assertEquals(2, new JSONObject(in.getStringExtra("task")).getInt("local_task_type"));
        ActivityController<BookStart> c = Robolectric.buildActivity(BookStart.class, in).setup();
        c.get().findViewById(R.id.btn).performClick();
        assertEquals("xhsdiscover://item/5901", nextStarted(c.get()).getDataString());
        c.pause().resume();
        BookSubmit s = start(BookSubmit.class, started(c.get(), BookSubmit.class));
        assertEquals(View.VISIBLE, s.findViewById(R.id.iv2_wrap).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // First pass: id btn1, with no shot yet, gives "请上传截图，再提交任务", then a shot goes to btn1.
        // Second pass: one shot is not enough, so "需上传两张截图" shows, then a shot goes to btn2.
        for (int id : new int[]{R.id.btn1, R.id.btn2}) {
            s.findViewById(R.id.btn).performClick();
            assertEquals(id == R.id.btn1 ? "请上传截图，再提交任务" : "需上传两张截图", alertText());
            answer(true);
            int n = backend.uploads.byKey.size();
            s.findViewById(id).performClick();
            pick(s);
            waitFor(() -> backend.uploads.byKey.size() > n);
            settle();
        }
        s.findViewById(R.id.btn).performClick();
        settle();
        Tasks.Taken exam = backend.tasks.of("xiaohongshu_xhs_exam", u).get("5901");
        assertEquals(1, exam.state);
        // Both shots are stored on the exam as one comma-separated imgs value.
        assertEquals(2, exam.imgs.split(",").length);
        started(s, BookIndexActivity.class);

        BookIndex review = start(BookIndex.class, new Intent());
        settle();
        assertEquals(Cfg.xhs("003"), text(review, R.id.notask));
        backend.tasks.audit("xiaohongshu_xhs_exam", u, "5901", 1);
        BookIndex open = start(BookIndex.class, new Intent());
        settle();
        open.findViewById(R.id.btn).performClick();
        settle();
        JSONObject t = new JSONObject(started(open, BookStart.class).getStringExtra("task"));
        assertEquals("5001", t.getString("tid"));
        assertEquals(1, t.getInt("local_task_type"));
    }

    @Test
    public void nativeHallRefusedAccountAttentionExamAndPenaltyHour() throws Exception {
        User u = login();
        install(XHS);
        backend.book.review(u, 3, "截图不清晰");
        BookIndex a = start(BookIndex.class, new Intent());
        settle();
        BookAudit refused = start(BookAudit.class, started(a, BookAudit.class));
        assertEquals("原因：截图不清晰", text(refused, R.id.textView27));
        refused.findViewById(R.id.d_start_btn2).performClick();
        assertEquals(0, started(refused, BookAudit.class).getIntExtra("check_status", -1));

        backend.book.review(u, 2, null);
        pass(u, "xiaohongshu_xhs_exam", "5901", "xhs_exam");
        for (String tid : new String[]{"5001", "5004"}) {
            page(u, "v4/xiaohongshu/start_task", "tid=" + tid);
            page(u, "v4/xiaohongshu/finish_task", "tid=" + tid + "&imgs=upload/x.jpg");
            backend.tasks.audit("xiaohongshu", u, tid, 2);
        }
        BookIndex hall = start(BookIndex.class, new Intent());
        settle();
        assertTrue(text(hall, R.id.notask).startsWith(Cfg.xhs("007")));
        assertEquals(View.GONE, hall.findViewById(R.id.btn).getVisibility());
        hall.findViewById(R.id.to_att_exam).performClick();
        settle();
        JSONObject exam = new JSONObject(started(hall, BookStart.class).getStringExtra("task"));
        assertEquals("5951", exam.getString("tid"));
        assertEquals(3, exam.getInt("local_task_type"));
    }

    @Test
    public void attentionTaskWaitsForTheAttentionTutorialThenCopiesTheAccountAndOpensTheApp() throws Exception {
        login();
        install(XHS);
        BookIndex hall = start(BookIndex.class, new Intent());
        settle();
        assertEquals(View.VISIBLE, hall.findViewById(R.id.to_att_tech_wrap).getVisibility());
        BookStart s = start(BookStart.class, task("{\"tid\":\"5002\",\"attention\":2,\"xhsid\":\"xhs10086\",\"local_task_type\":1,\"url\":\"xhsdiscover://user/10086\"}"));
        assertTrue(alertText().startsWith("请先阅读“关注任务教程”"));
        answer(true);
        Intent teach = started(s, BookAttTeach.class);
        assertEquals("1", teach.getStringExtra("request_read"));
        BookAttTeach t = start(BookAttTeach.class, teach);
        t.findViewById(R.id.btn0).performClick();
        assertEquals("阅读不足10秒。请认真阅读！", alertText());
        answer(true);
        // The loop is bounded by 15 seconds of wall-clock time, so a btn that never shows cannot
        // hang the test; the click and assert after the loop then decide the outcome.
        long end = System.currentTimeMillis() + 15000;
        while (t.findViewById(R.id.btn).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) settle();
        t.findViewById(R.id.btn).performClick();
        assertTrue(t.isFinishing());

        s.findViewById(R.id.btn).performClick();
        ClipboardManager cm = (ClipboardManager) s.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("xhs10086", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功！[小红薯id：xhs10086]", alertText());
        answer(true);
        // The launch resolves through the launcher activity that install(XHS) registered.
        assertEquals(XHS, nextStarted(s).getComponent().getPackageName());
    }

    @Test
    public void nativeHistoryListsSubmittedTasksWithTheirAudit() throws Exception {
        User u = login();
        for (String tid : new String[]{"5001", "5004"}) {
            page(u, "v4/xiaohongshu/start_task", "tid=" + tid);
            page(u, "v4/xiaohongshu/finish_task", "tid=" + tid + "&imgs=upload/x.jpg");
        }
        backend.tasks.audit("xiaohongshu", u, "5001", 1);
        BookHistoryList h = start(BookHistoryList.class, new Intent());
        settle();
        LinearLayout items = h.findViewById(R.id.items);
        // Two submitted tasks give four children: the rows sit at index 1 (tid 5001) and index 3
        // (tid 5004).
        assertEquals(4, items.getChildCount());
        LinearLayout row = (LinearLayout) items.getChildAt(1);
        // The tid is shown zero-padded to five digits, so 5001 appears as "05001".
        assertEquals("05001", ((TextView) row.getChildAt(0)).getText().toString());
        // Column 3 shows "成功" for the task audited with 1, and "审核中" for the one not yet audited.
        assertEquals("成功", ((TextView) row.getChildAt(3)).getText().toString());
        assertEquals("审核中", ((TextView) ((LinearLayout) items.getChildAt(3)).getChildAt(3)).getText().toString());
    }
}
