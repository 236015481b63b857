/*
 * Drives the message screens against a seeded test backend and checks both what they show and what
 * they report back. It covers the unread badge on the main screen, the native notice list and its
 * landing codes, and the single-message screen. It also covers the web notice pages, the IM
 * broadcast conversation row and detail screen, and push clicks. Most tests log in first so the
 * backend's User records opened ids and clicks, then start a screen, call settle before asserting,
 * and read the next started Intent to see where a click led. The msg helper turns a seeded
 * broadcast payload into the IM message model, so the adapter and broadcast screen get the shape
 * the IM server would send.
 */
package com.pelsaro.and.liuliu.invite;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.model.BroadcastMessage;
import com.pelsaro.and.liuliu.AppTestBase;
import com.pelsaro.and.liuliu.MainActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.comment.CommentIndexActivity;
import com.pelsaro.and.liuliu.activity.common.MipushTestActivity;
import com.pelsaro.and.liuliu.activity.common.MsgActivity;
import com.pelsaro.and.liuliu.activity.common.NIMSystemBroadcastMessageActivity;
import com.pelsaro.and.liuliu.activity.common.NoticeActivity;
import com.pelsaro.and.liuliu.activity.common.NoticeListActivity;
import com.pelsaro.and.liuliu.activity.common.NoticeWeixinSubscribe;
import com.pelsaro.and.liuliu.activity.common.ShowMsg;
import com.pelsaro.and.liuliu.activity.common.WebViewActivity;
import com.pelsaro.and.liuliu.activity.pdd.PddIndexActivity;
import com.pelsaro.and.liuliu.activity.shot.ShotIndex;
import com.pelsaro.and.liuliu.activity.wxTask.WXTaskIndexActivity;
import com.pelsaro.and.liuliu.adapter.MsgAdapter;
import com.pelsaro.and.liuliu.adapter.NoticeListAdapter;
import com.pelsaro.and.liuliu.bean.MessageInfo;
import com.pelsaro.and.liuliu.bean.NIMSystemBroadcastMessage;
import com.pelsaro.and.liuliu.observer.NIMSystemBroadcastMessageReadObserver;
import com.pelsaro.and.liuliu.util.GsonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.User;

import static com.pelsaro.and.liuliu.invite.InviteTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Site messages, the bell's unread count, NetEase IM broadcasts and push clicks. */
public class MessagesTest extends AppTestBase {

    @Test
    public void unreadCountLeavesOpenedMessagesOutAndHidesTheOldCountAtZero() throws Exception {
        User u = login();
        // Marking one message opened up front means the badge must show the seeded message count
        // minus one; with, say, five seeded messages it reads 4.
        u.opened.add("2");
        MainActivity m = start(MainActivity.class, new Intent());
        settle();
        View badge = m.findViewById(R.id.badge_num);
        assertEquals(String.valueOf(backend.seed.getAsJsonArray("messages").size() - 1), text(badge.getRootView(), R.id.badge_num));
        // Ids 1 through the seeded size are all marked opened. initMsgNums is then called directly
        // to refetch without restarting the activity, and a count of zero must hide the badge
        // rather than leave the previous number on it.
        for (int id = 1; id <= backend.seed.getAsJsonArray("messages").size(); id++) u.opened.add(String.valueOf(id));
        m.initMsgNums();
        settle();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void noticeListMarksReadAndFollowsLandingAndAMessageWithoutLandingOnlyMarksRead() throws Exception {
        User u = login();
        NoticeActivity a = start(NoticeActivity.class, new Intent());
        settle();
        ListView lv = a.findViewById(R.id.notice_listview);
        // Row 0 is expected to carry a landing and row 1 none; getView is called with a null
        // convertView, so each call inflates a fresh row.
        View first = lv.getAdapter().getView(0, null, lv), plain = lv.getAdapter().getView(1, null, lv);
        assertEquals("去看看", text(first, R.id.adapter_message_stepinto));
        assertEquals(View.GONE, plain.findViewById(R.id.adapter_message_stepinto).getVisibility());
        // Clicking the landing row must both start the main screen on fragment tag 1 and hide its
        // red dot locally, without waiting for the backend.
        first.performClick();
        Intent next = nextStarted(a);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("fragmentTag", 0));
        assertEquals(View.GONE, first.findViewById(R.id.adapter_message_redpoint).getVisibility());
        // A row without a landing only marks read, so no Intent may be started; the waitFor
        // afterwards gives the mark-read requests for both rows time to reach the backend.
        plain.performClick();
        assertNull(nextStarted(a));
        waitFor(() -> u.opened.containsAll(Arrays.asList("1", "2")));
    }

    @Test
    public void landingCodesOpenTheScreensTheNoticeListGives() {
        // A bare Activity is enough here because the adapter is fed hand-built MessageInfo rows
        // instead of backend data.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Each pair maps a landing code to the activity a click must start; a null class means the
        // code is unknown and the click must start nothing, which is checked by comparing null
        // names.
        Object[][] cases = {{"1", CommentIndexActivity.class}, {"12", ShotIndex.class}, {"14", MainActivity.class},
                {"20", WebViewActivity.class}, {"99", null}};
        List<MessageInfo> list = new ArrayList<>();
        for (Object[] c : cases) {
            MessageInfo m = new MessageInfo();
            m.setLanding((String) c[0]);
            // Every row is marked open and given empty content, so only the routing of each
            // landing code is under test.
            m.setIsOpen(1);
            m.setContent("");
            list.add(m);
        }
        NoticeListAdapter ad = new NoticeListAdapter(a, list);
        for (int i = 0; i < cases.length; i++) {
            ad.getView(i, null, null).performClick();
            Intent next = nextStarted(a);
            // The landing code is the assertion message, so a failure names the code whose route
            // differs.
            assertEquals((String) cases[i][0], cases[i][1] == null ? null : ((Class<?>) cases[i][1]).getName(), next == null ? null : next.getComponent().getClassName());
        }
    }

    @Test
    public void showMsgShowsTheMessageAndItsButtonReportsTheClickAndOpensItsScreen() throws Exception {
        User u = login();
        // The content extra carries HTML; the body view must show it with the tags stripped, as
        // the second assertion checks.
        ShowMsg s = start(ShowMsg.class, new Intent().putExtra("title", "新任务上线").putExtra("content", "<b>评论任务</b>已上线")
                .putExtra("ts", "2025-12-10").putExtra("btnTxt", "去做任务").putExtra("landing", "1")
                .putExtra("messageId", 4).putExtra("send_time", 1765300000L));
        assertEquals("新任务上线", text(s.getWindow().getDecorView(), R.id.textView18));
        assertEquals("评论任务已上线", text(s.getWindow().getDecorView(), R.id.textView19));
        // Landing "1" on this screen leads to the WeChat task index, not the comment index the
        // notice list opens for the same code, so the two mappings are kept separately.
        s.findViewById(R.id.msg_btn).performClick();
        assertEquals(WXTaskIndexActivity.class.getName(), nextStarted(s).getComponent().getClassName());
        // The click report reaches the backend asynchronously, keyed by the user's uid and by the
        // messageId extra as a string.
        waitFor(() -> backend.messages.clicks.getOrDefault(u.uid, new ArrayList<>()).contains("4"));
        // Without btnTxt and landing extras the button must stay hidden.
        ShowMsg none = start(ShowMsg.class, new Intent().putExtra("title", "提现到账通知").putExtra("content", "已处理"));
        assertEquals(View.GONE, none.findViewById(R.id.msg_btn).getVisibility());
    }

    @Test
    public void messagePagesLoadWithTheLogin() throws Exception {
        User u = login();
        NoticeListActivity n = start(NoticeListActivity.class, new Intent());
        // The notice list is a web page whose URL must carry the uid code and login token of the
        // logged-in User.
        assertTrue(shadowOf((WebView) n.findViewById(R.id.webview_notice_list)).getLastLoadedUrl()
                .startsWith("https://h5.notice.example/html/user/notice_list.html?uid=" + u.uidCode + "&login_token=" + u.loginToken));
        NoticeWeixinSubscribe w = start(NoticeWeixinSubscribe.class, new Intent());
        assertTrue(shadowOf((WebView) w.findViewById(R.id.wv)).getLastLoadedUrl().contains("/66readapp_subscribe.html?uid=" + u.uidCode));
        // The bridge helper must find an object on each WebView, so both pages have their
        // JavaScript bridge attached.
        assertTrue(bridge(w.findViewById(R.id.wv)) != null && bridge(n.findViewById(R.id.webview_notice_list)) != null);
    }

    @Test
    public void conversationRowKeepsOneBroadcastSessionWithUnreadCountAndOpensIt() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        MsgAdapter ad = new MsgAdapter(a);
        // Two broadcasts with no user are appended; they must collapse into one session row whose
        // unread counter counts both.
        ad.appendNewNIMSystemBroadcastMessage(msg(3, null));
        ad.appendNewNIMSystemBroadcastMessage(msg(4, null));
        assertEquals(1, ad.getItemCount());
        // The view holder is created and bound by hand with a FrameLayout parent because no
        // RecyclerView lays the adapter out here.
        RecyclerView.ViewHolder h = ad.onCreateViewHolder(new FrameLayout(a), ad.getItemViewType(0));
        ad.onBindViewHolder(h, 0);
        assertEquals("66联盟", text(h.itemView, R.id.nim_system_broadcast_msg_user));
        assertEquals("评论任务已上线，快去领取。", text(h.itemView, R.id.nim_system_broadcast_msg_content));
        assertEquals("2", text(h.itemView, R.id.nim_system_broadcast_msg_unread_counter));
        h.itemView.performClick();
        Intent next = nextStarted(a);
        assertEquals(NIMSystemBroadcastMessageActivity.class.getName(), next.getComponent().getClassName());
        // The session passed to the detail screen is Serializable and must carry the same unread
        // count of 2.
        assertEquals(2, ((NIMSystemBroadcastMessage) next.getSerializableExtra("data")).getUnReadCounter());
    }

    @Test
    public void broadcastScreenAddsPushedMessagesOnTopAndAClickMarksReadAndFollowsLanding() throws Exception {
        User u = login();
        // The screen opens with broadcast 3; broadcast 1 is then pushed through the IM client, so
        // the list ends with two items and the pushed one sits at position 0.
        Intent in = new Intent().putExtra("data", NIMSystemBroadcastMessage.generateBy(msg(3, u)));
        NIMSystemBroadcastMessageActivity a = start(NIMSystemBroadcastMessageActivity.class, in);
        // A second callback that unregisters itself on its first message is registered before
        // delivery, so the screen's own listener must still receive the broadcast while another
        // listener releases itself during dispatch.
        com.syvalio.api.NIMApi.getInstance(a).observerBroadcastMessageCallback(new com.syvalio.api.NIMBroadcastMessageCallback() {
            @Override
            public void updateBroadcastMessage(BroadcastMessage m) { // a listener that wants one message only
                com.syvalio.api.NIMApi.getInstance(a).releaseBroadcastMessageCallback(this);
            }
        });
        NIMClient.deliverBroadcastMessage(new BroadcastMessage(backend.messages.broadcast(1, u)));
        settle();
        RecyclerView rv = a.findViewById(R.id.nim_broadcast_msg);
        assertEquals(2, rv.getAdapter().getItemCount());
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, 0);
        assertEquals("欢迎加入", text(h.itemView, R.id.nim_system_broadcast_msg_detail_title));
        // Clicking the extra link must both route by landing and record message 1 as opened and
        // clicked in the backend.
        h.itemView.findViewById(R.id.nim_system_broadcast_msg_detail_extra).performClick();
        Intent next = nextStarted(a);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("fragmentTag", 0));
        waitFor(() -> u.opened.contains("1") && backend.messages.clicks.getOrDefault(u.uid, new ArrayList<>()).contains("1"));
        // The read observer's latest value must name message 1 with opened set to 1.
        waitFor(() -> NIMSystemBroadcastMessageReadObserver.getInstance().getValue() != null
                && NIMSystemBroadcastMessageReadObserver.getInstance().getValue().messageId == 1);
        assertEquals(1, NIMSystemBroadcastMessageReadObserver.getInstance().getValue().opened);
    }

    @Test
    public void pushClickOpensTheScreenOfItsTypeOrItsUrlInMsgActivity() {
        MipushTestActivity p = start(MipushTestActivity.class, new Intent());
        // The body extra is nested JSON; type 8 with an empty url routes to PddIndexActivity, and
        // the push screen must finish itself after routing.
        p.onMessage(new Intent().putExtra("body", "{\"body\":{\"title\":\"拼多多任务\"},\"extra\":{\"url\":\"\",\"type\":\"8\"}}"));
        assertEquals(PddIndexActivity.class.getName(), nextStarted(p).getComponent().getClassName());
        assertTrue(p.isFinishing());
        p = start(MipushTestActivity.class, new Intent());
        // With a non-empty url the push goes to MsgActivity instead and passes the body's title as
        // the title extra; MsgActivity started with that Intent must load exactly that url and
        // stay open.
        p.onMessage(new Intent().putExtra("body", "{\"body\":{\"title\":\"活动\"},\"extra\":{\"url\":\"http://h5.app.example/html/act.html\",\"type\":\"0\"}}"));
        Intent next = nextStarted(p);
        assertEquals("活动", next.getStringExtra("title"));
        MsgActivity m = start(MsgActivity.class, next);
        assertEquals("http://h5.app.example/html/act.html", shadowOf((WebView) m.findViewById(R.id.wv)).getLastLoadedUrl());
        assertFalse(m.isFinishing());
    }

    /** Seeded site message id as the IM server broadcasts it. */
    private NIMSystemBroadcastMessage.SystemBroadcastMessage msg(int id, User u) {
        // The backend builds the broadcast JSON for a seeded id, optionally tied to a user, and
        // Gson maps it onto the inner message class.
        return GsonUtil.objectFromJson(backend.messages.broadcast(id, u), NIMSystemBroadcastMessage.SystemBroadcastMessage.class);
    }
}
