/*
 * Walks each native task family from its index screen through taking a task, doing it in WeChat or
 * a mini program, uploading screenshots and submitting. It then checks the backend's recorded task
 * state, its uploads and the history screens. Activities that hand off to WeChat are built with a
 * Robolectric ActivityController, so the test can pause and resume them as if the user came back;
 * the next started Intent then opens the submit screen. A test ContentProvider registered under
 * the gallery and WeChat SDK authorities records the last query and answers with one row built
 * from a static file. Static helpers read a view's text, the image span in a TextView, a history
 * row, and the Intent sent to WeChat.
 */
package com.pelsaro.and.liuliu.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsaro.and.liuliu.AppTestBase;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.ShowHtmlImg;
import com.pelsaro.and.liuliu.activity.like.LikeHistoryDetail;
import com.pelsaro.and.liuliu.activity.like.LikeHistoryList;
import com.pelsaro.and.liuliu.activity.like.LikeIndex;
import com.pelsaro.and.liuliu.activity.like.LikeStart;
import com.pelsaro.and.liuliu.activity.like.LikeSubmit;
import com.pelsaro.and.liuliu.activity.look.LookHistoryList;
import com.pelsaro.and.liuliu.activity.look.LookIndex;
import com.pelsaro.and.liuliu.activity.look.LookStart;
import com.pelsaro.and.liuliu.activity.mini.MiniHistoryDetail;
import com.pelsaro.and.liuliu.activity.mini.MiniIndex;
import com.pelsaro.and.liuliu.activity.mini.MiniStart;
import com.pelsaro.and.liuliu.activity.mini.MiniSubmit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import backend.Tasks;
import backend.Uploads;
import backend.User;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The native task families Like (留言点赞), Look (在看) and Mini (小程序) on the shared task base and UploadUtil. */
public class NativeTaskTest extends AppTestBase {

    @Test
    public void likeTakeShareSubmitThenHistoryAndDetail() throws Exception {
        User u = login();
        installWeChat();
        LikeIndex idx = start(LikeIndex.class, new Intent());
        settle();
        assertEquals("留言点赞：按要求留言并点赞，截图上传。", text(idx, R.id.notice));
        idx.findViewById(R.id.btn).performClick();
        settle();
        // LikeStart is built through a controller rather than start, so its lifecycle can be
        // driven by hand when returning from WeChat.
        ActivityController<LikeStart> sc = Robolectric.buildActivity(LikeStart.class, nextStarted(idx)).setup();
        LikeStart s = sc.get();
        assertEquals("晨读时光", text(s, R.id.nickname));
        assertEquals("500积分", text(s, R.id.task_require_1));
        s.findViewById(R.id.btn).performClick();
        // The share must reach WeChat with the task's article URL in the web page extra; wx skips
        // any other started activity to find it.
        assertEquals("http://mp.weixin.example/s/like1", wx().getStringExtra("_wxwebpageobject_webpageUrl"));
        sc.pause().stop().restart().start().resume(); // back from WeChat
        LikeSubmit sub = start(LikeSubmit.class, nextStarted(s));
        sub.findViewById(R.id.btn2).performClick();
        // pickPhoto returns the chosen file, kept so its bytes can be compared with what the
        // backend received.
        File f = pickPhoto(sub);
        waitFor(() -> ((ImageView) sub.findViewById(R.id.iv1)).getDrawable() != null);
        sub.findViewById(R.id.btn).performClick();
        settle();
        assertEquals(LikeIndex.class.getName(), nextStarted(sub).getComponent().getClassName());
        // After submit, the taken task must be in state 1, with imgs holding the upload key that
        // indexes backend.uploads.
        Tasks.Taken t = backend.tasks.of("like", u).get("1200101");
        assertEquals(1, t.state);
        Uploads.Upload up = backend.uploads.byKey.get(t.imgs);
        assertEquals("img.example", up.host);
        assertEquals("userfile", up.field);
        // The upload must go to the image host under form field userfile with the file's exact
        // bytes.
        assertArrayEquals(Files.readAllBytes(f.toPath()), up.bytes);

        LikeIndex idx2 = start(LikeIndex.class, new Intent());
        settle();
        // One submitted task raises today's count to 1.
        assertEquals("1", text(idx2, R.id.today_task_amount));
        idx2.findViewById(R.id.history).performClick();
        LikeHistoryList list = start(LikeHistoryList.class, nextStarted(idx2));
        settle();
        // A history row reads the tid's last five digits, today's month and day, the points and
        // the audit status, so 1200101 shows as 00101.
        assertEquals("00101 " + new SimpleDateFormat("MM.dd", Locale.US).format(new Date()) + " 500 审核中",
                row(list.findViewById(R.id.items), 0));

        LikeHistoryDetail d = start(LikeHistoryDetail.class, new Intent().putExtra("tid", "1200101"));
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // ImgThread.go(100)
        waitFor(() -> ((ImageView) d.findViewById(R.id.vote_user_detail_iv_2)).getDrawable() != null);
        assertEquals("任务编号：1200101", text(d, R.id.tid));
        assertEquals("写得真好，受益匪浅！", text(d, R.id.v_start_tv2));
    }

    @Test
    public void miniTakeOpenMiniProgramSubmitTwoImagesThenDetail() throws Exception {
        User u = login();
        installWeChat();
        MiniIndex idx = start(MiniIndex.class, new Intent());
        settle();
        idx.findViewById(R.id.btn).performClick();
        settle();
        ActivityController<MiniStart> sc = Robolectric.buildActivity(MiniStart.class, nextStarted(idx)).setup();
        MiniStart s = sc.get();
        // The seeded mini task asks for two screenshots, which also makes the submit screen show
        // its second image slot.
        assertEquals("截 2 张图", text(s, R.id.task_require_3));
        Robolectric.setupContentProvider(Provider.class, "com.tencent.mm.sdk.comm.provider"); // WeChat's
        s.findViewById(R.id.btn).performClick();
        // The recorded URI and arguments must name the mini program launch and a page path whose
        // url parameter is the URL-encoded QR code image for task 3001.
        assertTrue(Provider.query, Provider.query.contains("launchWXMiniprogram"));
        assertTrue(Provider.query, Provider.query.contains("pages/img/img?showBtn=1&url=http%3A%2F%2Fimg.upload.example%2Fqrcode%2F3001.png"));
        sc.pause().stop().restart().start().resume(); // back from the mini program
        MiniSubmit sub = start(MiniSubmit.class, nextStarted(s));
        assertEquals(View.VISIBLE, sub.findViewById(R.id.iv2_wrap).getVisibility());
        sub.findViewById(R.id.btn1).performClick();
        pickPhoto(sub);
        waitFor(() -> ((ImageView) sub.findViewById(R.id.iv1)).getDrawable() != null);
        sub.findViewById(R.id.btn2).performClick();
        pickPhoto(sub);
        waitFor(() -> ((ImageView) sub.findViewById(R.id.iv2)).getDrawable() != null);
        sub.findViewById(R.id.btn).performClick();
        settle();
        assertEquals(MiniIndex.class.getName(), nextStarted(sub).getComponent().getClassName());
        // Both uploads are stored on the task as comma-separated keys.
        String[] keys = backend.tasks.of("miniprogram", u).get("3001").imgs.split(",");
        assertEquals(2, keys.length);

        MiniHistoryDetail d = start(MiniHistoryDetail.class, new Intent().putExtra("tid", "3001"));
        // Each uploaded image is rendered as one bitmap ImageSpan in a TextView; the wait is on
        // textView7, the second image.
        waitFor(() -> image(d, R.id.textView7) != null);
        android.graphics.Rect r = image(d, R.id.textView6).getDrawable().getBounds();
        assertEquals(r.width(), r.height() * 2); // the uploaded 40x20 image
        d.findViewById(R.id.textView6).performClick();
        Intent show = nextStarted(d);
        assertEquals(ShowHtmlImg.class.getName(), show.getComponent().getClassName());
        // Clicking the first image opens ShowHtmlImg with an img tag built from the image host and
        // the first key.
        assertEquals("<img src=\"http://img.upload.example/" + keys[0] + "\"/>", show.getStringExtra("html"));
    }

    @Test
    public void lookDropGoesBackToLookIndexAndEndsTheTask() throws Exception {
        User u = login();
        LookIndex idx = start(LookIndex.class, new Intent());
        settle();
        idx.findViewById(R.id.btn).performClick();
        settle();
        LookStart s = start(LookStart.class, nextStarted(idx));
        s.findViewById(R.id.btn_tv1).performClick();
        // alertYes returns the alert's message; confirming the drop must return to LookIndex and
        // leave task 2001 in state 2.
        assertEquals("确定放弃这个任务吗？", alertYes());
        settle();
        assertEquals(LookIndex.class.getName(), nextStarted(s).getComponent().getClassName());
        assertEquals(2, backend.tasks.of("look", u).get("2001").state);
    }

    @Test
    public void miniNoTaskLeftShowsTheReason() throws Exception {
        User u = login();
        // Submitting both seeded mini tasks in the backend first leaves none to take, and today's
        // count shows 2.
        backend.tasks.submit("miniprogram", u, "3001", "k1");
        backend.tasks.submit("miniprogram", u, "3002", "k2");
        MiniIndex idx = start(MiniIndex.class, new Intent());
        settle();
        assertEquals("2", text(idx, R.id.today_task_amount));
        idx.findViewById(R.id.btn).performClick();
        settle();
        // The take button hides and a reason replaces it, with no screen started.
        assertEquals(View.GONE, idx.findViewById(R.id.btn).getVisibility());
        assertEquals("暂时没有了，去看看其他的", text(idx, R.id.notask));
        assertEquals(null, nextStarted(idx));
    }

    @Test
    public void miniSubmitOffersTheLatestScreenshotAndUploadsIt() throws Exception {
        login();
        File shot = newImage();
        // The provider answers the gallery query with this file and a timestamp of now, so the
        // submit screen sees a screenshot taken just now; the read permission is granted so that
        // query is allowed.
        Provider.latest = shot;
        Robolectric.setupContentProvider(Provider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // The first seeded mini task's JSON is passed directly, skipping the take step.
        String task = backend.seed.getAsJsonObject("tasks").getAsJsonArray("miniprogram").get(0).toString();
        MiniSubmit sub = start(MiniSubmit.class, new Intent().putExtra("task", task));
        assertEquals("检测到你刚刚的截图，是否直接上传？", alertYes());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // UploadThread.go(100)
        waitFor(() -> ((ImageView) sub.findViewById(R.id.iv1)).getDrawable() != null);
        // The chosen path is kept in preferences through SPUtil.
        assertEquals(shot.getPath(), com.pelsaro.and.liuliu.util.SPUtil.getSubmitImagPath(sub));
        Uploads.Upload up = null;
        // The loop keeps the last upload iterated from byKey.
        for (Uploads.Upload x : backend.uploads.byKey.values()) up = x;
        assertEquals("img.upload.example", up.host);
        assertArrayEquals(Files.readAllBytes(shot.toPath()), up.bytes);
    }

    @Test
    public void likeDailyLimitHidesTheTakeButton() throws Exception {
        User u = login();
        // Three submitted like tasks reach the daily limit, so the index hides the take button
        // before any click.
        for (String tid : new String[]{"1200101", "1200102", "1200103"}) backend.tasks.submit("like", u, tid, "k");
        LikeIndex idx = start(LikeIndex.class, new Intent());
        settle();
        assertEquals(View.GONE, idx.findViewById(R.id.btn).getVisibility());
        assertEquals("今日完成已达上限", text(idx, R.id.notask));
    }

    @Test
    public void miniImageCountRules() throws Exception {
        User u = login();
        JsonObject none = backend.seed.getAsJsonObject("tasks").getAsJsonArray("miniprogram").get(0).getAsJsonObject().deepCopy();
        // A copy of the seeded task with zero images must be rejected: the start screen shows the
        // img_count error dialog and sends the user back to MiniIndex.
        none.addProperty("upload_img_amount", 0);
        MiniStart s = start(MiniStart.class, new Intent().putExtra("task", none.toString()));
        assertEquals("异常：img_count=0", text(ShadowDialog.getLatestDialog(), R.id.msg));
        assertEquals(MiniIndex.class.getName(), nextStarted(s).getComponent().getClassName());

        MiniIndex idx = start(MiniIndex.class, new Intent());
        settle();
        idx.findViewById(R.id.btn).performClick();
        settle();
        MiniSubmit sub = start(MiniSubmit.class, nextStarted(idx));
        sub.findViewById(R.id.btn).performClick();
        // Submitting with no image is refused with one prompt and with one of two images with
        // another; task 3001 then stays in state 0.
        assertEquals("请上传截图，再提交", alertYes());
        sub.findViewById(R.id.btn1).performClick();
        pickPhoto(sub);
        waitFor(() -> ((ImageView) sub.findViewById(R.id.iv1)).getDrawable() != null);
        sub.findViewById(R.id.btn).performClick();
        assertEquals("需上传两张截图", alertYes());
        settle();
        assertEquals(0, backend.tasks.of("miniprogram", u).get("3001").state);
    }

    @Test
    public void historyRowsShowShortTidAndAuditOutcome() throws Exception {
        User u = login();
        backend.tasks.submit("look", u, "2001", "k1");
        backend.tasks.submit("look", u, "2002", "k2");
        // Audit results 1 and 2 show as success and failure in the history.
        backend.tasks.audit("look", u, "2001", 1);
        backend.tasks.audit("look", u, "2002", 2);
        LookHistoryList l = start(LookHistoryList.class, new Intent());
        settle();
        String day = new SimpleDateFormat("MM.dd", Locale.US).format(new Date());
        LinearLayout items = l.findViewById(R.id.items);
        // Task 2001 padded to five digits reads 02001; both rows show today's date and 300 points.
        assertEquals("02001 " + day + " 300 成功", row(items, 0));
        assertEquals("02002 " + day + " 300 失败", row(items, 1));
    }

    static ImageSpan image(Activity a, int id) {
        CharSequence t = ((TextView) a.findViewById(id)).getText();
        // A plain String has no spans, so text that is not Spanned yields an empty array.
        ImageSpan[] s = t instanceof Spanned ? ((Spanned) t).getSpans(0, t.length(), ImageSpan.class) : new ImageSpan[0];
        // Exactly one span holding a BitmapDrawable counts as a loaded image; anything else
        // returns null, which is what waitFor polls on.
        return s.length == 1 && s[0].getDrawable() instanceof android.graphics.drawable.BitmapDrawable ? s[0] : null;
    }

    /** The device gallery (MediaStore images: its newest image, added just now) and WeChat's SDK provider (records the query). */
    public static class Provider extends android.content.ContentProvider {
        /**
         * These fields are static because Robolectric creates the provider instance itself; tests
         * set latest before registering it and read query afterwards.
         */
        static File latest;
        static String query;

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query overwrites query with the URI and arguments, so only the last one is
            // kept.
            query = uri + " " + java.util.Arrays.toString(args);
            // A null projection gets no cursor. Otherwise the row holds the file path and the
            // current time in seconds, so the projection must have exactly two columns or
            // MatrixCursor rejects the row.
            if (projection == null) return null;
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            c.addRow(new Object[]{latest.getPath(), System.currentTimeMillis() / 1000});
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(android.app.Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The cells of a history row (rows follow a divider line each). */
    static String row(LinearLayout items, int i) {
        // Children alternate divider and row, so row i is child 2i+1; row 0 is child 1.
        LinearLayout r = (LinearLayout) items.getChildAt(i * 2 + 1);
        StringBuilder sb = new StringBuilder();
        // Cells are joined by single spaces in child order.
        for (int c = 0; c < r.getChildCount(); c++) sb.append(c == 0 ? "" : " ").append(((TextView) r.getChildAt(c)).getText());
        return sb.toString();
    }

    /** The next screen started in WeChat (the WeChat SDK starts it from the application). */
    static Intent wx() {
        Intent i;
        // Started activities are drained from the application's queue until one belongs to the
        // WeChat package; the others are consumed, and null means none was found.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && "com.tencent.mm".equals(i.getComponent().getPackageName())) return i;
        }
        return null;
    }
}
