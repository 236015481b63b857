/*
 * Drives each Douyin task screen under Robolectric against the test backend. The page's JavaScript
 * bridge is called by name through js(), the main looper is settled, and each test then checks
 * three things: which activity was started, what JavaScript was evaluated back into the WebView,
 * and what the backend now holds. Most tests first bind a Douyin account through douyinUser() and
 * take a task through take(), so the user field u and the backend's task records are state each
 * test sets up itself. The follow, submit and follow-check tests need one order: the start screen
 * stores the start counts locally before the submit screen compares against them.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.HallTestBase;
import com.pelsaro.and.liuliu.activity.common.ShowHtmlImg;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Douyin.Account;
import backend.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Douyin task screens: install check, home, start, submit (follow check, upload), audit, history, guides. */
public class DouyinTaskTest extends DouyinTestBase {

    @Test
    public void installScreenOpensTheSiteAndGoesOnOnceDouyinIsInstalled() throws Exception {
        login();
        DouyinInstallActivity a = start(DouyinInstallActivity.class, new Intent());
        View wv = a.findViewById(R.id.douyin_install_webview);
        js(wv, "toInstall");
        assertEquals("https://www.douyin.com/", nextStarted(a).getDataString());
        // With the DY package not yet installed, the check answers with an alert and stays on this
        // screen; after install(DY) the same call starts the home screen and finishes this one.
        js(wv, "toCheck");
        assertEquals("未检测到爆音，请确认已安装", alertYes());
        install(DY);
        js(wv, "toCheck");
        started(a, DouyinIndexActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void homePageStartsATaskAndOpensAuditSettingsHistoryAndProfiles() throws Exception {
        douyinUser();
        DouyinIndexActivity a = start(DouyinIndexActivity.class, new Intent());
        View wv = a.findViewById(R.id.wv);
        // The home page's own first task is read from the server so the test passes exactly what
        // the page would, and the start screen must receive that JSON unchanged as its task extra.
        JSONObject task = page(u, "/v4/douyin2/get_douyin_task").getJSONArray("task_list").getJSONObject(0);
        js(wv, "startTask", task.toString());
        assertEquals(task.toString(), started(a, DouyinStartActivity.class).getStringExtra("task"));
        js(wv, "toAudit");
        started(a, DouyinAuditActivity.class);
        js(wv, "toSecretSet");
        started(a, DouyinSetActivity.class);
        js(wv, "toHistory");
        started(a, DouyinHistoryListActivity.class);
        js(wv, "toPerson");
        started(a, DouyinPersonSubmitActivity.class);
        js(wv, "toShowPerson");
        started(a, DouyinPersonShowActivity.class);
    }

    @Test
    public void followTaskRecordsStartCountsSavesTheNicknameOpensDouyinAndGoesToSubmit() throws Exception {
        install(DY);
        Account dy = douyinUser();
        // The start screen reads the follow count during setup(), so it must be set first: 7 here
        // becomes the stored startAttentionNum.
        dy.following = 7;
        ActivityController<DouyinStartActivity> c = Robolectric.buildActivity(DouyinStartActivity.class, take(u, "5001")).setup();
        // settle() lets the start screen's server reads finish before the stored count and the
        // saved nickname are checked; the nickname with its ampersand must reach the server
        // unchanged.
        settle();
        assertEquals(7, SPUtil.getThirdAppDataDouyin(c.get()).getInt("startAttentionNum"));
        assertEquals("晨风 & 小雨", backend.douyin.savedNickname.get(u.uid));
        View wv = c.get().findViewById(R.id.douyin_start_webview);
        assertEquals("5001", js(wv, "getTid"));
        js(wv, "toDouyin"); // attention model 1: the Douyin id is copied, Douyin opened
        ClipboardManager cm = (ClipboardManager) c.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("dy_chenfeng", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(DY, nextStarted(c.get()).getComponent().getPackageName());
        // Returning from Douyin is simulated by pause then resume, and the resume is what starts
        // the submit screen with the same task.
        c.pause().resume(); // back from Douyin
        assertEquals("5001", new JSONObject(started(c.get(), DouyinSubmitActivity.class).getStringExtra("task")).getString("tid"));
    }

    @Test
    public void droppingATaskAsksThenDropsItAtTheServerAndGoesHome() throws Exception {
        douyinUser();
        DouyinStartActivity a = start(DouyinStartActivity.class, take(u, "5003"));
        js(a.findViewById(R.id.douyin_start_webview), "dropTask");
        assertEquals("确定放弃这个任务吗？", alertText());
        answer(true);
        settle();
        // Dropping moves the server's task state to 2, where finishing in the submit test moves it
        // to 1.
        assertEquals(2, backend.tasks.of("douyin2", u).get("5003").state);
        started(a, DouyinIndexActivity.class);
    }

    @Test
    public void submitReportsTheNewFollowsAndUploadsTheScreenshotThePageSubmits() throws Exception {
        Account dy = douyinUser();
        Intent task = take(u, "5001");
        // The start screen must run first: it stores the start counts that the submit screen's
        // check compares with.
        start(DouyinStartActivity.class, task);
        settle();
        // Following rises by one between start and submit, so the check calls showResultState with
        // 1 and endAttentionNum equals the new count.
        dy.following++; // followed in Douyin
        DouyinSubmitActivity a = start(DouyinSubmitActivity.class, task);
        View wv = a.findViewById(R.id.douyin_submit_webview);
        js(wv, "getDouyinDataRequest", "showResultState");
        settle();
        assertEquals("(showResultState)(1)", lastJs(wv));
        // getDouyinData returns Base64 with flag 0, the default alphabet, of a UTF-8 JSON record.
        JSONObject data = new JSONObject(new String(Base64.decode((String) js(wv, "getDouyinData"), 0), StandardCharsets.UTF_8));
        assertEquals(dy.following, data.getInt("endAttentionNum"));
        js(wv, "uploadImg", "img1");
        pickPhoto(a);
        settle();
        // JSONObject.quote writes a slash as \/, so unescaping first lets the URL be compared as
        // plain text.
        String shown = lastJs(wv).replace("\\/", "/"); // JSONObject.quote'd
        // The key is taken from the last double-quoted argument before the closing parenthesis;
        // the URL argument must then end in that same key on the upload host.
        String key = shown.replaceAll(".*\"([^\"]*)\"\\)$", "$1");
        assertEquals("showImg(\"img1\", \"https://img2.site.example/" + key + "\", \"" + key + "\")", shown);
        assertEquals("img2.site.example", backend.uploads.byKey.get(key).host);
        // The page's finish call is made straight to the server with the uploaded key, and it must
        // move the task to state 1.
        page(u, "/v4/douyin2/finish_douyin_task?tid=5001&imgs=" + key);
        assertEquals(1, backend.tasks.of("douyin2", u).get("5001").state);
    }

    @Test
    public void followCheckReadsOnlyThisFlowsRecordAndComparesLikesForALikeTask() throws Exception {
        Account dy = douyinUser();
        DouyinSubmitActivity a = start(DouyinSubmitActivity.class, take(u, "5002")); // like task, no attention model
        View wv = a.findViewById(R.id.douyin_submit_webview);
        // A null record gives an empty string rather than an error.
        SPUtil.setThirdAppDataDouyin(a, null);
        assertEquals("", js(wv, "getDouyinData"));
        // the Huoshan flow's record under the same key is no start record of this flow
        SPUtil.setThirdAppDataDouyin(a, new JSONObject().put("tid", "6001").put("url", "u").put("start", "<div>"));
        assertEquals("", js(wv, "getDouyinData"));
        // With no start record of this flow, the check answers 1 at once: no settle() comes before
        // the assertion.
        js(wv, "getDouyinDataRequest", "f");
        assertEquals("(f)(1)", lastJs(wv));
        // For a like task the stored startPraiseNum is compared with the account's favoriting
        // count: 3 then 5 gives 2, while 3 then 10000 gives 1.
        SPUtil.setThirdAppDataDouyin(a, new JSONObject().put("startPraiseNum", 3).put("startAttentionNum", 0));
        dy.favoriting = 5;
        js(wv, "getDouyinDataRequest", "g");
        settle();
        assertEquals("(g)(2)", lastJs(wv));
        dy.favoriting = 10000; // large accounts pass
        js(wv, "getDouyinDataRequest", "h");
        settle();
        assertEquals("(h)(1)", lastJs(wv));
    }

    @Test
    public void auditUploadsTheQualificationShotToTheProfileHost() throws Exception {
        login();
        DouyinAuditActivity a = start(DouyinAuditActivity.class, new Intent());
        View wv = a.findViewById(R.id.douyin_audit_webview);
        js(wv, "uploadImg", "img1");
        pickPhoto(a);
        settle();
        // This page gets single-quoted showImg arguments, unlike the submit page, so the key comes
        // from the last single-quoted string; the upload lands on a different host than the task
        // screenshot did.
        String key = lastJs(wv).replaceAll(".*'([^']*)'\\)$", "$1");
        assertEquals("showImg('img1', 'https://img2.taskapp.example/" + key + "', '" + key + "')", lastJs(wv));
        assertEquals("img2.taskapp.example", backend.uploads.byKey.get(key).host);
        js(wv, "toIndex");
        started(a, DouyinIndexActivity.class);
    }

    @Test
    public void historyOpensATasksDetailWhichReuploadsAndReloadsTheListOnReturn() throws Exception {
        login();
        DouyinHistoryListActivity list = start(DouyinHistoryListActivity.class, new Intent());
        View lwv = list.findViewById(R.id.wv);
        js(lwv, "toDetail", "5001");
        // The list starts the detail for a result, so receiveResult with this same intent later
        // reaches the list.
        Intent i = started(list, DouyinHistoryDetailActivity.class);
        DouyinHistoryDetailActivity d = start(DouyinHistoryDetailActivity.class, i);
        View wv = d.findViewById(R.id.wv);
        assertTrue(shadowOf((android.webkit.WebView) wv).getLastLoadedUrl().startsWith("https://")); // the page comes over https
        assertEquals("5001", js(wv, "getTid"));
        js(wv, "toDouyin", "snssdk1128://aweme/detail/5001");
        assertEquals("snssdk1128://aweme/detail/5001", nextStarted(d).getDataString());
        js(wv, "uploadImg", "img1");
        pickPhoto(d);
        settle();
        assertTrue(lastJs(wv).startsWith("showImg('img1', 'https://img2.taskapp.example/upload/"));
        // Reloads are counted before the result comes back, so the assertion proves exactly one
        // reload per returned RESULT_OK.
        int reloads = shadowOf((WebView) lwv).getReloadInvocations();
        shadowOf(list).receiveResult(i, Activity.RESULT_OK, null);
        assertEquals(reloads + 1, shadowOf((WebView) lwv).getReloadInvocations());
    }

    @Test
    public void nativeHistoryDetailShowsTheSubmittedScreenshotOrThatThereIsNone() throws Exception {
        douyinUser();
        take(u, "5003");
        // The screenshot is stored as a full URL, which the native detail wraps in an img tag for
        // ShowHtmlImg.
        page(u, "/v4/douyin2/finish_douyin_task?tid=5003&imgs=http://img2.taskapp.example/upload/x.jpg");
        DouyinHistoryDetail d = start(DouyinHistoryDetail.class, new Intent().putExtra("tid", "5003"));
        settle();
        // textView7 stays invisible when a screenshot exists; tid 5999 was never taken, so that
        // detail shows textView16 instead.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.textView7).getVisibility());
        d.findViewById(R.id.textView6).performClick();
        assertEquals("<img src=\"http://img2.taskapp.example/upload/x.jpg\"/>", started(d, ShowHtmlImg.class).getStringExtra("html"));
        DouyinHistoryDetail none = start(DouyinHistoryDetail.class, new Intent().putExtra("tid", "5999"));
        settle();
        assertEquals(View.VISIBLE, none.findViewById(R.id.textView16).getVisibility());
    }

    @Test
    public void followGuideCanBeConfirmedOnlyAfterTenSeconds() throws Exception {
        DouyinAttTeach a = start(DouyinAttTeach.class, new Intent().putExtra("request_read", "1"));
        a.findViewById(R.id.btn0).performClick();
        assertEquals("阅读不足10秒。请认真阅读！", alertYes());
        // The ten-second wait runs in real time. The loop sleeps 200 ms and idles the main looper
        // each round until btn is shown, giving up after 15 s; by then btn0 must be gone.
        long end = System.currentTimeMillis() + 15000;
        while (a.findViewById(R.id.btn).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, a.findViewById(R.id.btn0).getVisibility());
        a.findViewById(R.id.btn).performClick();
        // Confirming stores 1 as the read flag and closes the guide.
        assertEquals(1, SPUtil.getIsReadAttTeachDY(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void searchGuideRecordsWhichModelWasReadAndBackGoesHome() throws Exception {
        // model 2 loads the search guide page; a guide opened with no extras (b below) goes to the
        // Douyin home screen on navigate-up.
        DouyinAttTeach2 a = start(DouyinAttTeach2.class, new Intent().putExtra("model", 2));
        assertEquals(Cfg.url("/android/common/teach_douyin_att"), shadowOf((WebView) a.findViewById(R.id.wv)).getLastLoadedUrl());
        a.findViewById(R.id.btn).performClick();
        assertEquals(1, SPUtil.getIsReadAttTeachDY2(a));
        assertTrue(a.isFinishing());
        DouyinAttTeach2 b = start(DouyinAttTeach2.class, new Intent());
        b.onSupportNavigateUp();
        started(b, DouyinIndexActivity.class);
    }

    @Test
    public void privacyScreenTellsWhatToSetAndOpensDouyin() throws Exception {
        install(DY);
        DouyinSetActivity a = start(DouyinSetActivity.class, new Intent());
        assertEquals(Cfg.dy("014"), ((TextView) a.findViewById(R.id.douyin_set_tips)).getText().toString());
        // The click must open the DY package exactly once; the assertNull proves no second
        // activity follows.
        a.findViewById(R.id.douyin_set_btn).performClick();
        assertEquals(DY, nextStarted(a).getComponent().getPackageName());
        assertNull(nextStarted(a));
    }
}
