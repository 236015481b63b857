/*
 * Checks the official-account index and its submit screen. The index sends most bridge calls to
 * the huoshan screens but sends toSubmit to OfficialAccountSubmitActivity. Both submit tests
 * register KsTest.Gallery with a fresh image and grant read permission before starting the screen.
 * They then feed page HTML through local_obj and expect the same upload prompt even when the
 * profile cannot be compared.
 */
package com.pelsaro.and.liuliu.activity.official;

import android.content.Intent;

import com.pelsaro.and.liuliu.AppTestBase;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.fast.KsTest;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanAudit;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanHistoryList;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanHistoryListActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanIndex;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanPersonShowActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanPersonSubmitActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanStart;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Douyin;
import backend.User;

import static com.pelsaro.and.liuliu.activity.fast.KsNativeTest.fetch;
import static com.pelsaro.and.liuliu.activity.fast.KsNativeTest.page;
import static com.pelsaro.and.liuliu.activity.fast.KsTest.localObj;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The official-account tasks: their index page drives the WeChat-article (huoshan) screens; their own submit. */
public class OfficialAccountTest extends AppTestBase {

    @Test
    public void indexPageOpensTheArticleScreensAndItsSubmit() throws Exception {
        login();
        OfficialAccountActivity a = start(OfficialAccountActivity.class, new Intent());
        Object js = bridge(a.findViewById(R.id.wv));
        // goWxRead opens the huoshan index, and the other methods start the same huoshan screens
        // that the huoshan index opens.
        String[][] calls = {{"goWxRead", HuoshanIndex.class.getName()}, {"toPerson", HuoshanPersonSubmitActivity.class.getName()},
                {"toShowPerson", HuoshanPersonShowActivity.class.getName()}, {"toAudit", HuoshanAudit.class.getName()},
                {"toHistory", HuoshanHistoryList.class.getName()}, {"toHistory1", HuoshanHistoryListActivity.class.getName()}};
        for (String[] c : calls) {
            callJs(js, c[0]);
            assertEquals(c[1], nextStarted(a).getComponent().getClassName());
        }
        callJs(js, "toStart", "{\"tid\":\"5001\"}");
        settle();
        assertEquals(HuoshanStart.class.getName(), nextStarted(a).getComponent().getClassName());
        // Unlike toStart, toSubmit leads to this package's own submit screen.
        callJs(js, "toSubmit", "{\"tid\":\"5001\"}");
        settle();
        assertEquals(OfficialAccountSubmitActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void submitOffersTheScreenshotAlsoWhenTheProfileHidesItsFollowing() throws Exception {
        User u = login();
        String link = "http://www.douyin.example/profile/x" + u.uid;
        // Marking the profile as hidden in the backend makes the fetched page lack the user block,
        // while "关注" still appears.
        backend.kuaishou.hidden.add("x" + u.uid);
        JSONObject task = new JSONObject(page(u, "/v4/huoshan/start_huoshan_task?tid=5001")).getJSONObject("data").put("user_douyin_link", link);
        KsTest.Gallery.shot = newImage();
        Robolectric.setupContentProvider(KsTest.Gallery.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        OfficialAccountSubmitActivity s = start(OfficialAccountSubmitActivity.class, new Intent().putExtra("task", task.toString()));
        callJs(localObj(s), "showSource", fetch(link)); // "关注" but no user block
        settle();
        assertEquals("检测到你刚刚的截图，是否直接上传？", alertYes());
    }

    @Test
    public void submitOffersTheScreenshotAlsoWhenTheProfilePageIsGoneAtTheEnd() throws Exception {
        User u = login();
        // A real account is created so the start screen can snapshot its share page. It is removed
        // before the submit screen runs.
        String link = Douyin.shareUrl(backend.douyin.account("gone" + u.uid, "小雨").secUid);
        JSONObject task = new JSONObject(page(u, "/v4/huoshan/start_huoshan_task?tid=5001")).getJSONObject("data").put("user_douyin_link", link);
        Intent go = new Intent().putExtra("task", task.toString());
        // The start screen is needed only for its snapshot, and the same Intent then starts the
        // submit screen.
        start(HuoshanStart.class, go);
        settle(); // the start snapshot of the profile
        backend.douyin.accounts.remove("gone" + u.uid); // closed since: its page now only says it is not there
        KsTest.Gallery.shot = newImage();
        Robolectric.setupContentProvider(KsTest.Gallery.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        OfficialAccountSubmitActivity s = start(OfficialAccountSubmitActivity.class, go);
        // The end page is hand-written HTML that contains the keyword but no profile at all.
        callJs(localObj(s), "showSource", "<html><body>关注</body></html>");
        settle();
        assertEquals("检测到你刚刚的截图，是否直接上传？", alertYes());
    }
}
