/*
 * Tests for the share tasks: each screen's button sends a WeChat web-page message, which wxSent
 * captures as the intent given to WeChat, read back through the SDK's bundle keys. installWeChat
 * must run first so a share can go out. The reading-history test first records a paid read through
 * the backend's HTTP endpoint, then checks the list. The article test feeds WXEntryActivity the
 * SDK's answer objects and pauses and resumes the NewsActivity, because the reward dialog appears
 * on resume and only after a success answer.
 */
package com.pelsaro.and.liuliu;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelsaro.and.liuliu.activity.common.NewsActivity;
import com.pelsaro.and.liuliu.activity.common.PlayMp4;
import com.pelsaro.and.liuliu.activity.index.Comment;
import com.pelsaro.and.liuliu.activity.index.Read;
import com.pelsaro.and.liuliu.activity.index.ReadHistory;
import com.pelsaro.and.liuliu.activity.index.SubscribeWx;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import backend.User;

import static com.pelsaro.and.liuliu.NewsTest.text;
import static com.pelsaro.and.liuliu.NewsTest.wxSent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The WeChat share tasks (read, subscribe, comment), the reading history and WeChat's answer to a share. */
public class NewsShareTest extends AppTestBase {

    @Test
    public void readTaskSharesTheArticleCardAndOpensTheHistory() throws Exception {
        login();
        installWeChat();
        Read a = start(Read.class, new Intent());
        settle();
        a.findViewById(R.id.btn).performClick();
        Intent wx = wxSent();
        // The transaction must equal Read.transaction so WeChat's answer can be tied back to this
        // share.
        assertEquals("优质文章推荐", wx.getStringExtra("_wxobject_title"));
        assertEquals("http://h5.app.example/html/task/read.html", wx.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals(Read.transaction, wx.getStringExtra("_wxapi_basereq_transaction"));
        // Sharing records today as the last task day, in yyyyMMdd form.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), SPUtil.getLastTaskDay(a));
        a.findViewById(R.id.history).performClick();
        assertEquals(ReadHistory.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void readHistoryListsTodaysPaidReads() throws Exception {
        User u = login();
        // Calls the backend's real_finish endpoint for article n2 to log a paid read today.
        // readAllBytes makes sure the request completes, and try-with-resources closes the stream.
        try (InputStream in = new URL("http://h5.app.example/66/v4/Newspeed/real_finish?uid=" + u.uidCode
                + "&login_token=" + u.loginToken + "&id=n2").openStream()) {
            in.readAllBytes();
        }
        ReadHistory a = start(ReadHistory.class, new Intent());
        settle();
        ListView today = a.findViewById(R.id.i_read_history_tab_listview);
        // Builds row 0 straight from the adapter so the row's text can be read without laying out
        // the list.
        View row = today.getAdapter().getView(0, null, today);
        assertEquals("阅读文章：城市公园新开放", text(row, R.id.i_read_history_tab_item_tv_title));
        assertEquals("积分：50", text(row, R.id.i_read_history_tab_item_tv_money));
        assertEquals("昨天", ((com.google.android.material.tabs.TabLayout) a.findViewById(R.id.i_read_history_tablayout))
                .getTabAt(1).getText().toString());
    }

    /**
     * No login here: the subscribe share goes out for a logged-out user too.
     */
    @Test
    public void subscribeTaskSharesTheAccountCard() throws Exception {
        installWeChat();
        SubscribeWx a = start(SubscribeWx.class, new Intent());
        settle();
        a.findViewById(R.id.btn).performClick();
        Intent wx = wxSent();
        assertEquals("优质公众号推荐", wx.getStringExtra("_wxobject_title"));
        assertEquals("http://h5.app.example/html/task/subscribe.html", wx.getStringExtra("_wxwebpageobject_webpageUrl"));
    }

    @Test
    public void commentTaskSharesTheCommentCardAndPlaysItsVideo() throws Exception {
        installWeChat();
        Comment a = start(Comment.class, new Intent());
        settle();
        a.findViewById(R.id.btn).performClick();
        Intent wx = wxSent();
        assertEquals("微信留言入口", wx.getStringExtra("_wxobject_title"));
        assertEquals("http://h5.app.example/html/task/comment.html", wx.getStringExtra("_wxwebpageobject_webpageUrl"));
        a.findViewById(R.id.to_mp4).performClick();
        assertEquals(PlayMp4.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void sharedArticleShowsItsRewardOnlyAfterWeChatAnswersOk() throws Exception {
        login();
        installWeChat();
        // A controller is kept so the article screen can be paused and resumed after each answer.
        ActivityController<NewsActivity> c = Robolectric.buildActivity(NewsActivity.class, NewsTest.read("n3")).setup();
        settle();
        c.get().findViewById(R.id.new_share_layout).performClick();
        // The share button opens a popup window, and its friend option sends with scene 0.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.weixinghaoyou).performClick();
        Intent wx = wxSent();
        assertEquals(0, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals("如何挑选好西瓜", wx.getStringExtra("_wxobject_title"));

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        // errCode -2 is the SDK's user-cancel code, so no reward dialog appears on resume.
        entry.onResp(answer(-2));
        c.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());
        // errCode 0 is success; on the next resume the dialog shows both the share reward and the
        // click reward.
        entry.onResp(answer(0));
        c.pause().resume();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("20积分", ((android.widget.TextView) d.findViewById(R.id.share_price)).getText().toString());
        assertEquals("30积分", ((android.widget.TextView) d.findViewById(R.id.share_click_price)).getText().toString());
        // The dialog's button finishes the article screen.
        d.findViewById(R.id.news_share_btn).performClick();
        assertTrue(c.get().isFinishing());
    }

    /** WeChat's answer to a share, as the SDK hands it to WXEntryActivity. */
    private static SendMessageToWX.Resp answer(int errCode) {
        // Only errCode is set; every other field keeps its default.
        SendMessageToWX.Resp r = new SendMessageToWX.Resp();
        r.errCode = errCode;
        return r;
    }
}
