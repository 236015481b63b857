/*
 * Exercises the web-based KS profile-link screens and the KS audit and history pages by calling
 * their JavaScript bridges directly. The calls use bridge() and callJs() without idling, so the
 * tests can tell what runs on the bridge thread from what waits for the main looper. Adding or
 * changing a link loads the pasted profile in a hidden WebView, reads its HTML through
 * evaluateJavascript and hands it to the page's callback, showing a loading dialog until then.
 * Rejected links end in an alert instead. New uploads are found as the most recently added backend
 * key.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.AppTestBase;
import com.pelsaro.and.liuliu.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.User;

import static com.pelsaro.and.liuliu.activity.fast.KsNativeTest.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The KS profile links (list, add, choose one, change) and the KS qualification and history pages. */
public class KsProfileTest extends AppTestBase {

    /**
     * Class name of the intent's explicit component; an intent without one throws
     * NullPointerException.
     */
    static String cls(Intent i) {
        return i.getComponent().getClassName();
    }

    /**
     * Reads the msg view of the app's dialog layout, used for both the loading dialog and alerts.
     */
    static String dialogText(Dialog d) {
        return ((android.widget.TextView) d.findViewById(R.id.msg)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listOpensAddAndChangeAndReloadsOnTheMainThread() throws Exception {
        login();
        ActivityController<FastPersonShowActivity> c = Robolectric.buildActivity(FastPersonShowActivity.class, new Intent()).setup();
        WebView wv = c.get().findViewById(R.id.fast_person_show_webview);
        Object js = bridge(wv);
        callJs(js, "toAdd");
        assertEquals(FastPersonSubmitActivity.class.getName(), cls(nextStarted(c.get())));
        callJs(js, "toChange");
        Intent toList = nextStarted(c.get());
        assertEquals(FastPersonChangeListActivity.class.getName(), cls(toList));
        callJs(js, "reload"); // from the bridge thread: the WebView is reloaded on the main thread
        // Before idling no reload has happened, after it exactly one; the resume then adds a
        // second, so the list also reloads whenever it comes back to the front.
        assertEquals(0, shadowOf(wv).getReloadInvocations());
        idle();
        assertEquals(1, shadowOf(wv).getReloadInvocations());
        c.pause().resume();
        assertEquals(2, shadowOf(wv).getReloadInvocations());

        FastPersonChangeListActivity list = start(FastPersonChangeListActivity.class, toList);
        WebView lw = list.findViewById(R.id.wv);
        callJs(bridge(lw), "reload");
        assertEquals(0, shadowOf(lw).getReloadInvocations());
        idle();
        assertEquals(1, shadowOf(lw).getReloadInvocations());
        // The id and duid handed to toChange must come back unchanged from the change screen's
        // getId and getDuid.
        callJs(bridge(lw), "toChange", "7", "ks7");
        Intent toChange = nextStarted(list);
        assertEquals(FastPersonChangeActivity.class.getName(), cls(toChange));
        FastPersonChangeActivity change = start(FastPersonChangeActivity.class, toChange);
        Object cj = bridge(change.findViewById(R.id.fast_person_change));
        assertEquals("7", callJs(cj, "getId"));
        assertEquals("ks7", callJs(cj, "getDuid"));
    }

    @Test
    public void addLoadsTheProfileAndHandsItsHtmlToThePage() throws Exception {
        User u = login();
        String link = "http://www.kuaishou.example/profile/me" + u.uid;
        FastPersonSubmitActivity a = start(FastPersonSubmitActivity.class, new Intent());
        WebView wv = a.findViewById(R.id.wv);
        WebView hidden = a.findViewById(R.id.webview);
        String text = "复制链接 " + link + " 打开快手看看";
        // getLink pulls the profile link out of the surrounding share text.
        assertEquals(link, callJs(bridge(wv), "getLink", text));
        callJs(bridge(wv), "getHtmlLink", text, "saveLink", "快手");
        settle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(loading).startsWith("正在验证中..."));
        // The hidden WebView is pointed at the link itself; onPageFinished is fired by hand
        // because the Robolectric WebView loads no page.
        assertEquals(link, shadowOf(hidden).getLastLoadedUrl());
        shadowOf(hidden).getWebViewClient().onPageFinished(hidden, link);
        // 500 ms of looper time lets the screen's read of the HTML run after the page finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("document.getElementsByTagName('html')[0].innerHTML", shadowOf(hidden).getLastEvaluatedJavascript());
        // innerHTML of the html element leaves out that element's own tags, so they are stripped
        // from the fetched page before comparing.
        String html = fetch(link).replaceAll("^<html>|</html>$", "");
        // evaluateJavascript hands back a JSON string literal, hence the quote.
        shadowOf(hidden).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(html)); // as the WebView answers
        idle();
        // The callback named saveLink must receive a JSON object holding the HTML, and the loading
        // dialog must be closed by then.
        assertEquals("(saveLink)(" + new JSONObject().put("html", html) + ")", shadowOf(wv).getLastEvaluatedJavascript());
        assertFalse(loading.isShowing());
    }

    @Test
    public void changeRejectsAVerificationPageAndAPageThatIsNoProfile() throws Exception {
        User u = login();
        // Profiles under these paths are served as a verification page (v) or as a page that is no
        // profile (h), and each must end in its own alert.
        backend.kuaishou.verify.add("v" + u.uid);
        backend.kuaishou.hidden.add("h" + u.uid);
        FastPersonChangeActivity a = start(FastPersonChangeActivity.class, new Intent().putExtra("id", "7").putExtra("duid", "ks7"));
        Object js = bridge(a.findViewById(R.id.fast_person_change));
        String[][] cases = {{"v", "请重新复制个人中心链接再来填写"}, {"h", "请输入正确的个人中心链接！"}};
        for (String[] c : cases) {
            callJs(js, "getHtmlLink", "看看 http://www.kuaishou.example/profile/" + c[0] + u.uid + " 吧", "saveLink", "快手");
            settle();
            Dialog alert = ShadowDialog.getLatestDialog();
            assertEquals(c[1], dialogText(alert));
            // The dialog shown just before the alert is the loading one, which must already be
            // closed.
            assertFalse(ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2).isShowing()); // the loading
            // Dismissing the alert before the next case keeps the dialog order that the next round
            // reads.
            alert.findViewById(R.id.yes).performClick();
        }
        callJs(js, "getHtmlLink", "我的快手号 ks7", "saveLink", "快手"); // a text with no link at all
        settle();
        assertEquals("请输入正确的个人中心链接！", dialogText(ShadowDialog.getLatestDialog()));
        assertFalse(ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2).isShowing()); // the loading
        // A text without a link loads nothing in the hidden WebView.
        assertNull(shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void auditUploadsTheQualificationShotAndReturnsToTheIndex() throws Exception {
        login();
        FastAuditActivity a = start(FastAuditActivity.class, new Intent());
        WebView wv = a.findViewById(R.id.fast_audit_webview);
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("https://h5.app.example/html/fast/fast_audit.html?uid="));
        Object js = bridge(wv);
        callJs(js, "uploadImg", "img1");
        settle();
        pickPhoto(a);
        settle();
        // The newest upload is taken as the last key in the map's iteration order, so this relies
        // on that order following insertion.
        String key = backend.uploads.byKey.keySet().stream().reduce((x, y) -> y).get();
        assertTrue(backend.uploads.byKey.get(key).host.startsWith("img2.app.example"));
        // The key in the evaluated showImg call must match the one stored at the backend.
        assertTrue(shadowOf(wv).getLastEvaluatedJavascript().matches("showImg\\('img1', 'https://\\S+', '" + key + "'\\)"));
        callJs(js, "toIndex");
        assertEquals(FastIndexActivity.class.getName(), cls(nextStarted(a)));
        assertTrue(a.isFinishing());
    }

    @Test
    public void historyOpensTheDetailWhichOpensKsAndReuploadsAShot() throws Exception {
        login();
        ActivityController<FastHistoryListActivity> lc = Robolectric.buildActivity(FastHistoryListActivity.class, new Intent()).setup();
        WebView lw = lc.get().findViewById(R.id.wv);
        assertTrue(shadowOf(lw).getLastLoadedUrl().startsWith("https://")); // the page comes over https
        callJs(bridge(lw), "toDetail", "4001");
        Intent toDetail = nextStarted(lc.get());
        FastHistoryDetailActivity d = start(FastHistoryDetailActivity.class, toDetail);
        WebView wv = d.findViewById(R.id.wv);
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("https://")); // the page comes over https
        Object js = bridge(wv);
        assertEquals("4001", callJs(js, "getTid"));
        callJs(js, "toDouyin", "kwai://work/4001");
        assertEquals("kwai://work/4001", nextStarted(d).getDataString());
        callJs(js, "uploadImg", "img2");
        settle();
        pickPhoto(d);
        settle();
        String key = backend.uploads.byKey.keySet().stream().reduce((x, y) -> y).get();
        assertTrue(backend.uploads.byKey.get(key).host.startsWith("img2.app.example"));
        assertTrue(shadowOf(wv).getLastEvaluatedJavascript().startsWith("showImg('img2', 'https://"));
        int reloads = shadowOf(lw).getReloadInvocations();
        // Delivering RESULT_OK for the detail's intent to the list must reload the list exactly
        // once.
        shadowOf(lc.get()).receiveResult(toDetail, android.app.Activity.RESULT_OK, null);
        assertEquals(reloads + 1, shadowOf(lw).getReloadInvocations());
    }
}
