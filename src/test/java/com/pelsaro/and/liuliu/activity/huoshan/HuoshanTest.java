/*
 * Exercises the huoshan WebView screens with Robolectric against the test Backend, reusing the KS
 * tests' fetch, page, localObj and lastUploadFields helpers. Tests call bridge methods by name and
 * follow the Intent each call starts. They check the next screen, values stored through SPUtil,
 * WebView reload counts or the last upload. The follow test keeps an order: the start screen
 * snapshots the second link and asks for the guide. The backend's following count changes before
 * the submit screen loads the same link.
 */
package com.pelsaro.and.liuliu.activity.huoshan;

import android.content.Intent;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.AppTestBase;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import backend.User;

import static com.pelsaro.and.liuliu.activity.fast.KsNativeTest.fetch;
import static com.pelsaro.and.liuliu.activity.fast.KsNativeTest.page;
import static com.pelsaro.and.liuliu.activity.fast.KsTest.lastUploadFields;
import static com.pelsaro.and.liuliu.activity.fast.KsTest.localObj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The WeChat-article tasks (the huoshan screens): index, start -> submit with the follow check, guides, audit, history, profiles. */
public class HuoshanTest extends AppTestBase {

    /**
     * Reads the target class of an explicit Intent. An Intent without a component makes
     * getComponent() return null, and this throws.
     */
    static String cls(Intent i) {
        return i.getComponent().getClassName();
    }

    @Test
    public void indexPageOpensTheReadingScreens() throws Exception {
        login();
        HuoshanIndex a = start(HuoshanIndex.class, new Intent());
        // The index labels its action bar with the reading title rather than the huoshan name.
        assertEquals("阅读微信文章", a.getSupportActionBar().getTitle().toString());
        Object js = bridge(a.findViewById(R.id.wv));
        // Each pair is a bridge method and the activity it must start next.
        String[][] calls = {{"toHistory", HuoshanHistoryList.class.getName()}, {"toAudit", HuoshanAudit.class.getName()},
                {"toHistory1", HuoshanHistoryListActivity.class.getName()}, {"toPerson", HuoshanPersonSubmitActivity.class.getName()},
                {"toShowPerson", HuoshanPersonShowActivity.class.getName()}};
        for (String[] c : calls) {
            callJs(js, c[0]);
            assertEquals(c[1], cls(nextStarted(a)));
        }
        // toStart and toSubmit take the task JSON and finish asynchronously, hence settle() before
        // the started Intent is read.
        callJs(js, "toStart", "{\"tid\":\"5002\"}");
        settle();
        assertEquals(HuoshanStart.class.getName(), cls(nextStarted(a)));
        callJs(js, "toSubmit", "{\"tid\":\"5002\"}");
        settle();
        assertEquals(HuoshanSubmit.class.getName(), cls(nextStarted(a)));
    }

    @Test
    public void followTaskAsksForTheGuideThenUploadsTheProfileBeforeAndAfter() throws Exception {
        User u = login();
        String link2 = "http://www.douyin.example/profile/hs" + u.uid;
        // Two links are set, and link2 is the one the start screen snapshots, the submit screen
        // loads and the backend marks as followed.
        JSONObject task = new JSONObject(page(u, "/v4/huoshan/start_huoshan_task?tid=5001")).getJSONObject("data")
                .put("user_douyin_link", "http://www.douyin.example/profile/old" + u.uid).put("user_douyin_link2", link2);
        ActivityController<HuoshanStart> sc = Robolectric.buildActivity(HuoshanStart.class, new Intent().putExtra("task", task.toString())).setup();
        settle(); // the start snapshot of the second link
        // The guide has not been read yet, so the start screen raises an alert pointing to it.
        // Accepting it starts the guide with model 1.
        assertTrue(alertYes().startsWith("请先阅读“关注指引”"));
        assertEquals(1, nextStarted(sc.get()).getIntExtra("model", 0));
        callJs(bridge(sc.get().findViewById(R.id.wv)), "toSubmit");
        // The follow must be recorded before the submit screen fetches link2, so end reads "关注 1"
        // against "关注 0" at start.
        backend.kuaishou.following.put("hs" + u.uid, 1); // followed
        sc.pause().resume();
        HuoshanSubmit submit = start(HuoshanSubmit.class, nextStarted(sc.get()));
        assertEquals(link2, shadowOf((WebView) submit.findViewById(R.id.webview)).getLastLoadedUrl());
        callJs(localObj(submit), "showSource", fetch(link2));
        callJs(bridge(submit.findViewById(R.id.wv)), "uploadImg", "img1");
        settle();
        pickPhoto(submit);
        settle();
        Map<String, String> f = lastUploadFields();
        assertEquals("douyinData", f.get("key"));
        assertTrue(f.get("start").contains("关注 0") && f.get("end").contains("关注 1"));
        // The page here is called with single-quoted arguments, unlike the KS submit page.
        assertTrue(shadowOf((WebView) submit.findViewById(R.id.wv)).getLastEvaluatedJavascript().startsWith("showImg('img1'"));
    }

    @Test
    public void followGuideRecordsThatItWasRead() {
        // Started with model 2, the guide loads the huoshan follow teach page. Its button stores 1
        // for getIsReadAttTeachHS2 and finishes the guide.
        HuoshanAttTeach a = start(HuoshanAttTeach.class, new Intent().putExtra("model", 2));
        assertEquals("https://h5.host.example/html/huoshan/teach_huoshan_att.html", shadowOf((WebView) a.findViewById(R.id.wv)).getLastLoadedUrl());
        a.findViewById(R.id.btn).performClick();
        assertEquals(1, SPUtil.getIsReadAttTeachHS2(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void auditAsksForTheTeachThenUploadsTheQualificationShot() throws Exception {
        login();
        HuoshanAudit a = start(HuoshanAudit.class, new Intent());
        // The audit screen first asks for its teach page, and accepting starts HuoshanAuditTeach.
        alertYes();
        HuoshanAuditTeach teach = start(HuoshanAuditTeach.class, nextStarted(a));
        // Pressing the button before ten seconds have passed raises the reading-too-short alert.
        teach.findViewById(R.id.btn0).performClick(); // before the 10 s
        assertEquals("阅读不足10秒。请认真阅读！", alertYes());
        callJs(bridge(a.findViewById(R.id.wv)), "uploadImg", "img1");
        settle();
        pickPhoto(a);
        settle();
        // The qualification shot must land on the img2 host, checked on the newest upload.
        assertTrue(backend.uploads.byKey.values().stream().reduce((x, y) -> y).get().host.startsWith("img2.host.example"));
        assertTrue(shadowOf((WebView) a.findViewById(R.id.wv)).getLastEvaluatedJavascript().startsWith("showImg('img1'"));
    }

    @Test
    public void historyPagesOpenTheDetailWhichReuploadsAShot() throws Exception {
        login();
        HuoshanHistoryList list = start(HuoshanHistoryList.class, new Intent());
        callJs(bridge(list.findViewById(R.id.wv)), "toDetail", "5001");
        HuoshanHistoryDetail d = start(HuoshanHistoryDetail.class, nextStarted(list));
        // The detail page's URL carries the uid, and getTid gives back the tid that was passed to
        // toDetail.
        assertTrue(shadowOf((WebView) d.findViewById(R.id.wv)).getLastLoadedUrl().contains("/android/huoshan/task_history_detail?uid="));
        assertEquals("5001", callJs(bridge(d.findViewById(R.id.wv)), "getTid"));

        ActivityController<HuoshanHistoryListActivity> lc = Robolectric.buildActivity(HuoshanHistoryListActivity.class, new Intent()).setup();
        callJs(bridge(lc.get().findViewById(R.id.wv)), "toDetail", "5002");
        Intent toDetail = nextStarted(lc.get());
        HuoshanHistoryDetailActivity d2 = start(HuoshanHistoryDetailActivity.class, toDetail);
        Object js = bridge(d2.findViewById(R.id.wv));
        assertEquals("5002", callJs(js, "getTid"));
        callJs(js, "uploadImg", "img2");
        settle();
        pickPhoto(d2);
        settle();
        assertTrue(shadowOf((WebView) d2.findViewById(R.id.wv)).getLastEvaluatedJavascript().startsWith("showImg('img2'"));
        WebView lw = lc.get().findViewById(R.id.wv);
        int reloads = shadowOf(lw).getReloadInvocations();
        // A result from the detail screen makes the list reload its WebView exactly once.
        shadowOf(lc.get()).receiveResult(toDetail, android.app.Activity.RESULT_OK, null);
        assertEquals(reloads + 1, shadowOf(lw).getReloadInvocations());
    }

    @Test
    public void profilePagesCheckTheLinkAndSaveItsPage() throws Exception {
        User u = login();
        HuoshanPersonShowActivity show = start(HuoshanPersonShowActivity.class, new Intent());
        Object js = bridge(show.findViewById(R.id.huoshan_person_show_webview));
        callJs(js, "toAdd");
        HuoshanPersonSubmitActivity add = start(HuoshanPersonSubmitActivity.class, nextStarted(show));
        // Seeds stored data for tid 5001. Saving the link clears it, which the null check below
        // confirms.
        SPUtil.setThirdAppDataDouyin2(add, new JSONObject().put("tid", "5001"));
        String link = "http://www.douyin.example/profile/p" + u.uid;
        // The link is picked out of the shared text and loaded into the hidden webview. saveLink
        // is the callback the page source is returned to.
        callJs(bridge(add.findViewById(R.id.wv)), "getHtmlLink", "复制这个链接 " + link + " 打开", "saveLink", "关注");
        settle();
        assertEquals(link, shadowOf((WebView) add.findViewById(R.id.webview)).getLastLoadedUrl());
        callJs(localObj(add), "showSource", fetch(link));
        settle();
        // The page comes back through the named callback as a JSON object with an html field, and
        // only its first characters are compared.
        assertTrue(shadowOf((WebView) add.findViewById(R.id.wv)).getLastEvaluatedJavascript().startsWith("(saveLink)({\"html\":\"PGRpdiBjbGFzcz0i"));
        assertEquals(null, SPUtil.getThirdAppDataDouyin2(add));

        callJs(js, "toChange");
        HuoshanPersonChangeListActivity changes = start(HuoshanPersonChangeListActivity.class, nextStarted(show));
        Object cj = bridge(changes.findViewById(R.id.wv));
        callJs(cj, "toChange", "7", "hs1");
        HuoshanPersonChangeActivity change = start(HuoshanPersonChangeActivity.class, nextStarted(changes));
        // getDuid returns the second argument that was passed to toChange.
        assertEquals("hs1", callJs(bridge(change.findViewById(R.id.douyin_person_change)), "getDuid"));
        WebView cw = changes.findViewById(R.id.wv);
        int reloads = shadowOf(cw).getReloadInvocations();
        callJs(cj, "reload"); // from the bridge thread: the reload waits for the main thread
        assertEquals(reloads, shadowOf(cw).getReloadInvocations());
        settle();
        assertEquals(reloads + 1, shadowOf(cw).getReloadInvocations());
    }
}
