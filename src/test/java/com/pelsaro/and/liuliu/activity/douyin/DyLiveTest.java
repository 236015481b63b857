/*
 * Checks the Douyin live screens and the floating overlay that shows the live notice.
 * DyLiveIndexActivity and FloatingService both add a window holding tv_float to the window manager
 * and poll the notice endpoint. The tests find that window through the Robolectric window-manager
 * shadow and count backend requests to prove polling stops. The overlay right is a static
 * Robolectric setting, turned on per test and reset after each. Time is advanced with idleFor on
 * the main looper, so the 30-second polling runs without real waiting.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.douyin.live.DyLiveIndexActivity;
import com.pelsaro.and.liuliu.activity.douyin.live.DyLiveNewerTechActivity;
import com.pelsaro.and.liuliu.activity.douyin.live.DyLiveOrderDetailsActivity;
import com.pelsaro.and.liuliu.activity.douyin.live.DyLiveOrderListActivity;
import com.pelsaro.and.liuliu.service.FloatingService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Watching Douyin live: the live home with its floating notice, FloatingService, orders, tutorial. */
public class DyLiveTest extends DouyinTestBase {

    /**
     * Resetting the static overlay right keeps one test's grant from leaking into the next.
     */
    @After
    public void noOverlayRight() {
        ShadowSettings.setCanDrawOverlays(false);
    }

    /** The floating window on screen (layout_float), or null. */
    static View overlay() {
        // Other windows may be present; only the one containing tv_float counts.
        for (View v : overlays()) if (v.findViewById(R.id.tv_float) != null) return v;
        return null;
    }

    static List<View> overlays() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Shadow.extract reaches the shadow's list of views added to the window manager.
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }

    static String floatText(View overlay) {
        return ((TextView) overlay.findViewById(R.id.tv_float)).getText().toString();
    }

    int noticeRequests() {
        // Counts every request to the notice endpoint so far; comparing two counts taken 65 s
        // apart shows whether polling still runs.
        return (int) backend.requests.stream().filter(p -> p.equals("/v4/live/douyin/notice/dynamic")).count();
    }

    @Test
    public void homePollsTheLiveNoticeIntoItsFloatingWindowUntilItCloses() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        User u = login();
        // The live end time is now plus 2 h 10 min 30 s in epoch seconds; the notice shows whole
        // minutes, so it reads 2 hours 10 minutes.
        backend.douyin.liveUntil.put(u.uid, System.currentTimeMillis() / 1000 + 2 * 3600 + 10 * 60 + 30);
        // The overlay right is granted before setup, so the index puts its floating window up
        // during setup and overlay() finds it at once.
        ActivityController<DyLiveIndexActivity> c = Robolectric.buildActivity(DyLiveIndexActivity.class, new Intent()).setup();
        View overlay = overlay();
        WebView wv = c.get().findViewById(R.id.wb_dy_live_index);
        js(wv, "startRequest", "f");
        settle();
        assertEquals("直播观看任务进行中，剩余2小时10分钟", floatText(overlay));
        js(wv, "toDyLive", "snssdk1128://live?room_id=1");
        assertEquals("snssdk1128://live?room_id=1", nextStarted(c.get()).getDataString());
        js(wv, "toOrderList");
        started(c.get(), DyLiveOrderListActivity.class);
        js(wv, "toShowPerson");
        started(c.get(), DouyinPersonShowActivity.class);
        js(wv, "toPerson");
        started(c.get(), DouyinPersonSubmitActivity.class);
        shadowOf(c.get()).clickMenuItem(R.id.menu_item_newer_tech);
        started(c.get(), DyLiveNewerTechActivity.class);
        // After destroy, 65 s of looper time, more than two 30 s periods, must add no notice
        // request. The window must also be gone and FloatingService stopped.
        c.pause().stop().destroy();
        int n = noticeRequests();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        settle();
        assertEquals(n, noticeRequests());
        assertEquals(null, overlay());
        assertEquals(FloatingService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void grantingTheOverlayRightStartsTheFloatingService() throws Exception {
        login();
        DyLiveIndexActivity a = start(DyLiveIndexActivity.class, new Intent());
        assertTrue(shadowOf((WebView) a.findViewById(R.id.wb_dy_live_index)).getLastLoadedUrl().startsWith("https://")); // the page comes over https
        // Without the overlay right the index asks for it on start through a for-result intent
        // with the overlay settings action. The grant is then made and the result delivered.
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true); // the user allows it in the settings screen
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        assertEquals(FloatingService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void floatingServiceShowsTheNoticeEveryThirtySecondsUntilStopped() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        User u = login();
        ServiceController<FloatingService> s = Robolectric.buildService(FloatingService.class).create().startCommand(0, 1);
        View overlay = overlay();
        // The first notice comes right after start: with no bound account it asks the user to bind
        // one. After binding, 30 s of looper time brings the next poll with the no-live-task text.
        settle();
        assertEquals("请先绑定爆音账号", floatText(overlay));
        backend.douyin.bound.put(u.uid, backend.douyin.account("sec-" + u.uid, "晨风").secUid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        settle();
        assertEquals("暂无进行中的直播任务", floatText(overlay));
        // Destroying the service must remove its window and stop further polls.
        s.destroy();
        assertEquals(null, overlay());
        int n = noticeRequests();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        settle();
        assertEquals(n, noticeRequests());
    }

    @Test
    public void orderListOpensAnOrdersDetailsAndTheTutorialLoadsWithoutLogin() throws Exception {
        User u = login();
        DyLiveOrderListActivity list = start(DyLiveOrderListActivity.class, new Intent());
        // The order id given to goOrderDetails must end up as the tid parameter of the details
        // URL, after the login parameters and before ts.
        js(list.findViewById(R.id.wb_dy_live_order_list), "goOrderDetails", "L7");
        DyLiveOrderDetailsActivity d = start(DyLiveOrderDetailsActivity.class, started(list, DyLiveOrderDetailsActivity.class));
        String url = shadowOf((WebView) d.findViewById(R.id.wb_dy_live_order_details)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://h5.liveapp.example/html/live/dy_live_order_details.html?uid=" + u.uidCode
                + "&login_token=" + u.loginToken + "&tid=L7&ts="));
        // The tutorial is opened with an empty intent and its URL carries only ts, no login
        // parameters.
        DyLiveNewerTechActivity t = start(DyLiveNewerTechActivity.class, new Intent());
        assertTrue(shadowOf((WebView) t.findViewById(R.id.wv)).getLastLoadedUrl().startsWith("https://h5.liveapp.example/html/live/teach_dy_live.html?ts="));
    }
}
