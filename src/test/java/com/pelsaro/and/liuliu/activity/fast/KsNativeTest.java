/*
 * Walks the native KS task screens against the test backend. The index picks qualification, tasks
 * or the exam from the user's review state. FastStart opens KS and on resume hands on to
 * FastSubmit, which uploads picked screenshots before finishing the task at the server.
 * backend.kuaishou.review() sets that review state before the index opens. Each next screen is
 * started by hand from the intent the previous one fired, so the order of clicks, pickPhoto() and
 * settle() matters. page() and fetch() read the server directly to prepare or inspect state.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsaro.and.liuliu.AppTestBase;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.book.BookIndex;
import com.pelsaro.and.liuliu.activity.common.ShowLocalImg;
import com.pelsaro.and.liuliu.activity.pdd.PddIndex;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Tasks;
import backend.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The KS native chain: FastIndex -> FastAudit / FastStart -> FastSubmit, the exam, FastHistoryList/Detail. */
public class KsNativeTest extends AppTestBase {

    /**
     * Installed before each test so the screens find the KS package present.
     */
    @Before
    public void ksInstalled() {
        installApp("com.smile.gifmaker");
    }

    /** What the KS page would read from the server with this user's login. */
    public static String page(User u, String path) throws Exception {
        // Joins with & when the path already has a query, else with ?:
        // "/v4/kuaishou/start_kuaishou_task?tid=4001" gets "&uid=...". Returns the raw body text,
        // not a parsed data object.
        return fetch("http://h5.app.example/66" + path + (path.contains("?") ? "&" : "?") + "uid=" + u.uidCode + "&login_token=" + u.loginToken);
    }

    public static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * settle() lets the index finish its server reads before the caller inspects its views.
     */
    private FastIndex index(User u) {
        FastIndex index = start(FastIndex.class, new Intent());
        settle();
        return index;
    }

    @Test
    public void indexTakesATaskWhichIsDoneInKsAndSubmittedWithItsScreenshot() throws Exception {
        User u = login();
        // Review status 2 lets the index hand out tasks; a user with no review is sent to
        // qualification, and status 3 carries a refusal cause.
        backend.kuaishou.review(u, 2, null);
        FastIndex index = index(u);
        assertEquals("KS任务：按要求点赞或关注，截图上传，72小时内审核。", ((TextView) index.findViewById(R.id.notice)).getText().toString());
        index.findViewById(R.id.btn).performClick();
        settle();
        ActivityController<FastStart> sc = Robolectric.buildActivity(FastStart.class, nextStarted(index)).setup();
        sc.get().findViewById(R.id.btn).performClick();
        assertEquals("kwai://work/4001", nextStarted(sc.get()).getDataString());
        // Returning from KS is simulated by pause and resume, which is what fires the intent to
        // FastSubmit.
        sc.pause().resume(); // back from KS
        FastSubmit submit = start(FastSubmit.class, nextStarted(sc.get()));
        submit.findViewById(R.id.btn1).performClick();
        pickPhoto(submit);
        settle();
        submit.findViewById(R.id.btn).performClick();
        settle();
        // The task is finished at state 1 with the uploaded key in imgs; the submit screen then
        // opens FastIndexActivity, not FastIndex.
        Tasks.Taken t = backend.tasks.of("kuaishou", u).get("4001");
        assertEquals(1, t.state);
        assertTrue(backend.uploads.byKey.containsKey(t.imgs));
        assertEquals(FastIndexActivity.class.getName(), nextStarted(submit).getComponent().getClassName());
    }

    @Test
    public void examIsTakenWithTwoScreenshotsAndThenShownUnderReview() throws Exception {
        User u = login();
        backend.kuaishou.review(u, 2, null);
        FastIndex index = index(u);
        assertEquals(View.VISIBLE, index.findViewById(R.id.exam_wrap).getVisibility());
        index.findViewById(R.id.to_exam).performClick();
        settle();
        ActivityController<FastStart> sc = Robolectric.buildActivity(FastStart.class, nextStarted(index)).setup();
        sc.get().findViewById(R.id.btn).performClick();
        sc.pause().resume();
        FastSubmit submit = start(FastSubmit.class, nextStarted(sc.get()));
        assertEquals(View.VISIBLE, submit.findViewById(R.id.iv2_wrap).getVisibility());
        submit.findViewById(R.id.btn1).performClick();
        pickPhoto(submit);
        settle();
        submit.findViewById(R.id.btn).performClick(); // one of two
        // With one screenshot of the two the exam needs, the submit gives this alert and the task
        // is not finished yet.
        assertEquals("需上传两张截图", alertYes());
        submit.findViewById(R.id.btn2).performClick();
        pickPhoto(submit);
        settle();
        submit.findViewById(R.id.btn).performClick();
        settle();
        assertEquals(1, backend.tasks.of("kuaishou_exam", u).get("4901").state);
        // Both shots are stored comma-joined, so splitting gives 2.
        assertEquals(2, backend.tasks.of("kuaishou_exam", u).get("4901").imgs.split(",").length);
        // A fresh index is opened so its server read shows the exam as under review.
        assertEquals("审核中", ((TextView) index(u).findViewById(R.id.exam_status)).getText().toString());
    }

    @Test
    public void newUserIsSentToQualificationWhichUploadsItsProfileShot() throws Exception {
        User u = login();
        FastIndex index = index(u);
        index.findViewById(R.id.btn).performClick();
        // Without a review the start button first shows an alert; answering it fires the intent to
        // FastAudit.
        alertYes();
        FastAudit audit = start(FastAudit.class, nextStarted(index));
        assertEquals("请上传个人中心截图", ((TextView) audit.findViewById(R.id.textView25)).getText().toString());
        audit.findViewById(R.id.to_mp4).performClick();
        assertEquals("https://img2.app.example/apk66/guide_ks.png", nextStarted(audit).getStringExtra("url"));
        audit.findViewById(R.id.user_example).performClick();
        Intent local = nextStarted(audit);
        assertEquals(ShowLocalImg.class.getName(), local.getComponent().getClassName());
        assertEquals(R.drawable.user_fast, local.getIntExtra("res", 0));
        audit.findViewById(R.id.btn1).performClick();
        pickPhoto(audit);
        settle();
        // Submitting the picked shot sets the server's check status to 1 and stores the uploaded
        // key, then closes the audit screen.
        audit.findViewById(R.id.d_start_btn1).performClick();
        settle();
        assertEquals(1, backend.kuaishou.of(u).checkStatus);
        assertTrue(backend.uploads.byKey.containsKey(backend.kuaishou.of(u).imgs));
        assertTrue(audit.isFinishing());
    }

    @Test
    public void refusedQualificationShowsItsCauseAndOffersANewUpload() throws Exception {
        User u = login();
        backend.kuaishou.review(u, 3, "截图不是个人中心");
        FastIndex index = index(u);
        FastAudit audit = start(FastAudit.class, nextStarted(index));
        assertEquals("原因：截图不是个人中心", ((TextView) audit.findViewById(R.id.textView27)).getText().toString());
        audit.findViewById(R.id.d_start_btn2).performClick();
        // The retry restarts the audit with check_status 0 and finishes this screen.
        assertEquals(0, nextStarted(audit).getIntExtra("check_status", -1));
        assertTrue(audit.isFinishing());
    }

    @Test
    public void withNoTaskLeftIndexOffersPddAndBookTasks() throws Exception {
        User u = login();
        backend.kuaishou.review(u, 2, null);
        String tid;
        // The regex keeps the first tid's digits. When the body holds no tid, the second
        // alternative matches everything and $1 is empty, which ends the loop. Each offered task
        // is taken and dropped, so the next read must offer another or none.
        while ((tid = page(u, "/v4/kuaishou/get_kuaishou_task").replaceAll("(?s).*?\"tid\":\"(\\d+)\".*|(?s).*", "$1")).length() > 0) {
            page(u, "/v4/kuaishou/start_kuaishou_task?tid=" + tid);
            page(u, "/v4/kuaishou/drop_kuaishou_task?tid=" + tid);
        }
        FastIndex index = index(u);
        index.findViewById(R.id.btn).performClick();
        settle();
        assertEquals(View.VISIBLE, index.findViewById(R.id.notask_layout).getVisibility());
        assertEquals(View.GONE, index.findViewById(R.id.btn).getVisibility());
        index.findViewById(R.id.notask_btn1).performClick();
        Intent pdd = nextStarted(index);
        assertEquals(PddIndex.class.getName(), pdd.getComponent().getClassName());
        assertTrue(pdd.getBooleanExtra("openAdvert", false));
        index.findViewById(R.id.notask_btn2).performClick();
        assertEquals(BookIndex.class.getName(), nextStarted(index).getComponent().getClassName());
    }

    @Test
    public void historyListShowsSubmittedTasksWithTheirAuditAndDetailShowsTheShots() throws Exception {
        User u = login();
        page(u, "/v4/kuaishou/start_kuaishou_task?tid=4001");
        page(u, "/v4/kuaishou/finish_kuaishou_task?tid=4001&imgs=upload/9.jpg");
        // Audit state 2 set here is what the row's column 3 text is checked against.
        backend.tasks.audit("kuaishou", u, "4001", 2);
        FastHistoryList list = start(FastHistoryList.class, new Intent());
        settle();
        // Child 1 of items is taken as this task's row; in it, column 0 shows the tid as 04001 and
        // column 2 shows 400.
        LinearLayout row = (LinearLayout) ((LinearLayout) list.findViewById(R.id.items)).getChildAt(1);
        assertEquals("04001", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("400", ((TextView) row.getChildAt(2)).getText().toString());
        assertEquals("失败", ((TextView) row.getChildAt(3)).getText().toString());

        FastHistoryDetail detail = start(FastHistoryDetail.class, new Intent().putExtra("tid", "4001"));
        settle();
        // textView7 stays invisible when the task has a shot; the unknown tid 4999 makes the
        // detail show textView16 instead.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.textView7).getVisibility());
        detail.findViewById(R.id.textView6).performClick();
        assertTrue(nextStarted(detail).toString().contains("ShowHtmlImg"));
        FastHistoryDetail none = start(FastHistoryDetail.class, new Intent().putExtra("tid", "4999"));
        settle();
        assertEquals(View.VISIBLE, none.findViewById(R.id.textView16).getVisibility());
    }
}
