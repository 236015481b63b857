/*
 * Checks ads and device-level services: the splash ad and its hand-off to the main screen, and
 * banners gated by an activity extra and the stored ad switch. It also checks ad removal through
 * the dislike dialog, ads placed in a WebView at positions a page asks for, and reward videos that
 * pay points up to a daily limit. The remaining tests cover a device check that turns ads off and
 * a one-shot location report. Each test drives real screens or utility calls, then reads what the
 * backend received through lastParams or counts the children added to a container.
 */
package com.pelsaro.and.liuliu.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.cylanix.wnads.AdsProperties;
import com.cylanix.wnads.WNAds;
import com.pelsaro.and.liuliu.AppTestBase;
import com.pelsaro.and.liuliu.MainActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.ShowMsg;
import com.pelsaro.and.liuliu.activity.index.OpenAdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.bridge.AdBridge;
import backend.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppTestBase {

    @Test
    public void splashAdShowsThenOpensMainAndReportsTheUser() throws Exception {
        User u = login();
        OpenAdActivity splash = start(OpenAdActivity.class, new Intent());
        FrameLayout slot = splash.findViewById(R.id.open_advert);
        // The ad view is already in the slot once the screen has started.
        assertEquals(1, slot.getChildCount());
        settle();
        // Opening the splash reports the user id to the app-open endpoint.
        assertEquals(u.uid, backend.lastParams.get("/v4/version/appopen").get("user_id"));
        // Advancing the main looper four seconds lets the splash time run out, after which
        // MainActivity must start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void bannerFollowsTheAdSwitchAndTheOpenAdvertExtraAndDislikeRemovesIt() {
        Activity opened = Robolectric.buildActivity(Activity.class, new Intent().putExtra("openAdvert", true)).setup().get();
        Activity plain = Robolectric.buildActivity(Activity.class, new Intent()).setup().get();
        FrameLayout a = new FrameLayout(opened), b = new FrameLayout(plain);
        // The two calls differ only by the openAdvert extra: without it nothing is added, with it
        // one ad view.
        AdvertUtil.showAd(plain, AdvertUtil.page_fast, b);
        AdvertUtil.showAd(opened, AdvertUtil.page_fast, a);
        settle();
        assertEquals(0, b.getChildCount());
        assertEquals(1, a.getChildCount());

        // the dislike dialog the ad carries removes it
        clickText(a, "×");
        Dialog d = ShadowDialog.getLatestDialog();
        ListView words = d.findViewById(R.id.lv_dislike_custom);
        // Choosing the first dislike reason must remove the ad view from its container.
        words.performItemClick(null, 0, 0);
        assertEquals(0, a.getChildCount());

        // Setting the stored ad switch to "1" then stops a new banner even on the activity that
        // carries the extra.
        SPUtil.setAdvertShow(opened, "1");
        FrameLayout c = new FrameLayout(opened);
        AdvertUtil.showAd(opened, AdvertUtil.page_fast, c);
        settle();
        assertEquals(0, c.getChildCount());
    }

    @Test
    public void messageShowsALargeImageAdThatItsDislikeRemoves() {
        ShowMsg msg = start(ShowMsg.class, new Intent().putExtra("title", "通知").putExtra("content", "内容"));
        settle();
        FrameLayout ads = msg.findViewById(R.id.msg_ads_container);
        assertEquals(1, ads.getChildCount());
        clickText(ads, "×");
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dislike_custom)).performItemClick(null, 0, 0);
        assertEquals(0, ads.getChildCount());
    }

    @Test
    public void pageAdsAreInsertedWhereThePageSaysAndTheGdtBannerLoads() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        WebView wv = new WebView(act);
        act.setContentView(wv);
        AdsProperties csj = AdvertUtil.getAdsProperties(AdvertUtil.page_read);
        // The WebView gets the ads for the reading page, then a bridge asks for an ad at position
        // 120.
        new WNAds().inflateAds(wv, csj, null, null);
        new AdBridge(wv, csj, null).setAdPosition("120");
        // the ad goes into the page; the page-height script then needs cc's native library, which is not in the tree
        assertThrows(LinkageError.class, this::settle);
        assertEquals(1, wv.getChildCount());

        AdsProperties banner = new AdsProperties(AdsProperties.GDT, "banner-id");
        banner.type = AdsProperties.TYPE_BANNER;
        new AdBridge(wv, banner, null).setAdPosition("300");
        // The second bridge call raises the same LinkageError once; a further settle then
        // completes, leaving two children with the banner loaded into the second.
        assertThrows(LinkageError.class, this::settle);
        settle();
        assertEquals(2, wv.getChildCount());
        assertTrue(((ViewGroup) wv.getChildAt(1)).getChildCount() > 0);
    }

    @Test
    public void rewardVideoFromTheTaskPagePaysPointsUpToTheDailyLimit() throws Exception {
        User u = login();
        MainActivity main = start(MainActivity.class, new Intent());
        settle();
        Object js = bridge(com.pelsaro.and.liuliu.StartTest.find(main.getWindow().getDecorView(), WebView.class));
        // Four plays are requested; the first three each pay 326 points with a toast, and the
        // fourth is past the limit, so the total is three times 326.
        for (int i = 1; i <= 4; i++) {
            callJsHere(js, "playRewardVideoAd", "3");
            settle();
            ShadowDialog.getLatestDialog().findViewById(R.id.video_advert_btn).performClick();
            settle();
            if (i <= 3) {
                assertEquals("恭喜您，获得了326积分", ShadowToast.getTextOfLatestToast());
            }
        }
        assertEquals(3 * 326, u.coin);
        // The count is stored under the key held in the today entry and reaches 4, because every
        // play is counted, including the one that paid nothing.
        assertEquals(4, main.getSharedPreferences("66read_reward_video_sp", 0)
                .getInt(main.getSharedPreferences("66read_reward_video_sp", 0).getString("today", ""), 0));
    }

    @Test
    public void deviceCheckOverHttpsSwitchesAdsOffAndReportsTheDevice() throws Exception {
        // The backend reports device type 1 for this test only; the finally block resets it so
        // later tests see 0.
        backend.ads.deviceType = 1;
        backend.lastParams.remove("/v4/msg/user_network_message");
        try {
            login();
            MainActivity main = start(MainActivity.class, new Intent());
            waitFor(() -> backend.lastParams.containsKey("/v4/msg/user_network_message"));
            // The app must store the ad switch as "1" and report the status to both endpoints.
            assertEquals("1", SPUtil.getAdvertShow(main));
            assertEquals("1", backend.lastParams.get("/v4/user/shumeng_log").get("status"));
            assertEquals("1", backend.lastParams.get("/v4/msg/user_network_message").get("ym_status"));
        } finally {
            backend.ads.deviceType = 0;
        }
    }

    @Test
    public void oneShotLocationIsReportedThenTheClientStops() throws Exception {
        login();
        MainActivity main = start(MainActivity.class, new Intent());
        // Location starts with the main screen; the listener is then called by hand with a
        // successful fix (error code 0).
        assertTrue(main.mLocationClient.isStarted());
        AMapLocation loc = new AMapLocation("gps");
        loc.setErrorCode(0);
        loc.setProvince("广东省");
        loc.setCity("深圳市");
        loc.setDistrict("南山区");
        loc.setCityCode("0755");
        loc.setAdCode("440305");
        backend.lastParams.remove("/v4/region/app_user_add");
        main.mLocationListener.onLocationChanged(loc);
        waitFor(() -> backend.lastParams.containsKey("/v4/region/app_user_add"));
        assertEquals("深圳市", backend.lastParams.get("/v4/region/app_user_add").get("getcity"));
        settle();
        // After the report the client must be stopped, since only one fix is wanted.
        assertTrue(!main.mLocationClient.isStarted());
    }

    private static void clickText(View v, String text) {
        // Depth-first search that clicks every TextView whose text equals the given string, not
        // just the first one found.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            v.performClick();
            return;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickText(((ViewGroup) v).getChildAt(i), text);
        }
    }
}
