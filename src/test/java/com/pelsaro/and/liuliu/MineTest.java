/*
 * Tests for the mine tab of MainActivity and the account screens it opens. mineTab selects the tab
 * through the navigation view, which fires the same listener a tap would, then discards intents
 * from startup. opens then checks the one intent that a single click queues. Many of these screens
 * are web pages, and their JavaScript bridge methods are called by reflection through invoke, just
 * as the page would. User objects come from the backend, and tests read fields such as uid or
 * master back from it to compare with what the screens show.
 */
package com.pelsaro.and.liuliu;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelsaro.and.liuliu.activity.common.IDCardActivity;
import com.pelsaro.and.liuliu.activity.common.MyLinkActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinPersonShowActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinPersonSubmitActivity;
import com.pelsaro.and.liuliu.activity.fast.FastPersonShowActivity;
import com.pelsaro.and.liuliu.activity.fast.FastPersonSubmitActivity;
import com.pelsaro.and.liuliu.activity.index.CapitalActivity;
import com.pelsaro.and.liuliu.activity.index.Master;
import com.pelsaro.and.liuliu.activity.index.MyAccountActivity;
import com.pelsaro.and.liuliu.activity.index.PersonCenterActivity;
import com.pelsaro.and.liuliu.activity.index.Phone;
import com.pelsaro.and.liuliu.activity.index.SettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.util.AdWebViewClient;
import backend.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "mine" tab and the account screens it opens. */
public class MineTest extends AppTestBase {

    /** Opens the mine tab of a fresh main screen as the user taps it; returns the tab's view. */
    private View mineTab(MainActivity main) {
        // Settling first lets the main screen finish its own startup before the tab changes.
        settle();
        main.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.navigation_index);
        settle();
        while (nextStarted(main) != null) ;
        return main.getSupportFragmentManager().findFragmentByTag("mine").getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads only one queued intent; null means the click started nothing.
     */
    private static String opens(Activity a, View root, int id) {
        root.findViewById(id).performClick();
        Intent i = nextStarted(a);
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Calls a register_js method as the page does. */
    static void invoke(Object js, String name, Object... args) throws Exception {
        // Matches on name and argument count only, so every overload with that count is called and
        // no match does nothing. getMethods returns public methods, including inherited ones.
        for (java.lang.reflect.Method m : js.getClass().getMethods())
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                // setAccessible lets the call through even when the bridge's class itself is not
                // public.
                m.setAccessible(true);
                m.invoke(js, args);
            }
    }

    @Test
    public void mineTabShowsTheProfileAndOpensEachRow() throws Exception {
        User u = login();
        // 15000 points must show as 1.5, that is 10000 points to one unit.
        u.earn("任务", 15000);
        MainActivity main = start(MainActivity.class, new Intent());
        View tab = mineTab(main);
        // The mobile number is shown with its middle four digits masked.
        assertEquals("138****8000", text(tab, R.id.user_index_mobile));
        assertEquals("ID: " + u.uid, text(tab, R.id.user_index_uid));
        assertEquals("15000积分≈1.5元", text(tab, R.id.user_index_money));
        // With no master bound, the row shows the bind label and both master rows open Master.
        assertEquals("绑定师傅", text(tab, R.id.user_index_master));

        assertEquals(CapitalActivity.class.getName(), opens(main, tab, R.id.user_index_cash));
        assertEquals(MyAccountActivity.class.getName(), opens(main, tab, R.id.user_index_myaccount));
        assertEquals(MyLinkActivity.class.getName(), opens(main, tab, R.id.user_index_mylink));
        assertEquals(SettingActivity.class.getName(), opens(main, tab, R.id.ll_mine_setting));
        assertEquals(Phone.class.getName(), opens(main, tab, R.id.user_index_phone));
        assertEquals(Master.class.getName(), opens(main, tab, R.id.user_index_master));
        assertEquals(Master.class.getName(), opens(main, tab, R.id.tv_master));
        tab.findViewById(R.id.user_index_uid_copy).performClick();
        // The copy button puts the uid on the clipboard as the first clip item.
        assertEquals(u.uid, ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        tab.findViewById(R.id.rl_base_info).performClick();
        Intent center = nextStarted(main);
        // The intent from the base-info row must resolve against the manifest before the test
        // starts it by hand.
        assertNotNull("declared in the manifest", main.getPackageManager().resolveActivity(center, 0));
        PersonCenterActivity pc = start(PersonCenterActivity.class, center);
        assertEquals(u.uid, ((TextView) pc.findViewById(R.id.tv_mine_id)).getText().toString());
        assertEquals("138****8000", ((TextView) pc.findViewById(R.id.tv_mine_mobile)).getText().toString());
        assertEquals(u.nickname, ((TextView) pc.findViewById(R.id.tv_mine_nickname)).getText().toString());
        assertEquals(View.VISIBLE, pc.findViewById(R.id.tv_person_center_bind).getVisibility());
        pc.findViewById(R.id.tv_mine_back).performClick();
        assertTrue(pc.isFinishing());
    }

    @Test
    public void mineTabOfAUserWithNoPhoneShowsTheProfileWithoutOne() throws Exception {
        User u = login();
        u.phone = ""; // as after a WeChat sign-in that bound no phone: the server's mobile is null
        View tab = mineTab(start(MainActivity.class, new Intent()));
        // An empty phone gives an empty mobile field, and the rest of the profile still fills in.
        assertEquals("", text(tab, R.id.user_index_mobile));
        assertEquals("ID: " + u.uid, text(tab, R.id.user_index_uid));
    }

    @Test
    public void masterScreenBindsAnInviterWhomTheMineTabThenShows() throws Exception {
        // The master is created before login, so the logged-in user is the one who binds.
        User master = backend.newUser("13900000000");
        User u = login();
        Master m = start(Master.class, new Intent());
        m.findViewById(R.id.i_master_btn_bind).performClick();
        // Binding with an empty id field shows an alert instead of calling the server.
        assertEquals("请输入师傅的ID", alertYes());
        m.<EditText>findViewById(R.id.i_master_uid).setText(master.uid);
        m.findViewById(R.id.i_master_btn_bind).performClick();
        waitFor(m::isFinishing);
        assertEquals("师傅绑定成功", ShadowToast.getTextOfLatestToast());
        // A successful bind updates both sides in the backend: the student's master and the
        // master's student list.
        assertEquals(master.uid, u.master);
        assertTrue(master.students.contains(u.uid));

        Master again = start(Master.class, new Intent());
        again.<EditText>findViewById(R.id.i_master_uid).setText(master.uid);
        again.findViewById(R.id.i_master_btn_bind).performClick();
        settle();
        // A second bind for a user who already has a master is refused with an alert.
        assertEquals("已绑定师傅", alertYes());

        MainActivity main = start(MainActivity.class, new Intent());
        View tab = mineTab(main);
        // Once bound, the row shows the master's uid and neither master row opens anything.
        assertEquals(master.uid, text(tab, R.id.user_index_master));
        assertNull(opens(main, tab, R.id.user_index_master));
        assertNull(opens(main, tab, R.id.tv_master));
    }

    @Test
    public void myAccountPageShowsTheAccountAndItsWithdrawOpensTheCapitalPage() throws Exception {
        User u = login();
        MyAccountActivity a = start(MyAccountActivity.class, new Intent());
        WebView wv = a.findViewById(R.id.account_webview);
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("https://h5.webapp.example/html/user/account.html?uid=" + u.uidCode + "&login_token="));
        // the WNAds client places the banner and hands navigation to the page's own client, which loads in place
        AdWebViewClient ads = (AdWebViewClient) shadowOf(wv).getWebViewClient();
        // A URL on the page's own host returns true and loads in the same web view.
        assertTrue(ads.shouldOverrideUrlLoading(wv, "http://h5.webapp.example/html/user/detail.html"));
        assertEquals("http://h5.webapp.example/html/user/detail.html", shadowOf(wv).getLastLoadedUrl());
        assertTrue(ads.shouldOverrideUrlLoading(wv, "https://www.other.example/")); // another site opens outside
        assertEquals("https://www.other.example/", nextStarted(a).getDataString());
        // The ad client carries the ads id that the page set up.
        assertEquals("YOUR_AD_ID", ads.adsProperties.getAdsId());

        // toWd queues CapitalActivity, which is then started from that very intent. Its page comes
        // from another host and has its own bridge.
        invoke(bridge(wv), "toWd");
        CapitalActivity c = start(CapitalActivity.class, nextStarted(a));
        WebView cw = c.findViewById(R.id.capital_webview);
        assertTrue(shadowOf(cw).getLastLoadedUrl().startsWith("https://h5.app.example/html/user/capital.html?uid=" + u.uidCode));
        assertTrue(bridge(cw) != null);
    }

    @Test
    public void myLinkPageOpensTheFourAccountScreens() throws Exception {
        User u = login();
        MyLinkActivity a = start(MyLinkActivity.class, new Intent());
        WebView wv = a.findViewById(R.id.link_webview);
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("https://h5.app.example/html/user/my_link.html?uid=" + u.uidCode));
        // Map.of has no fixed order, but each round checks the one intent its own call queued, so
        // the order does not matter.
        Map<String, Class<?>> to = Map.of("toDouyinPerson", DouyinPersonSubmitActivity.class, "toShowDouyinPerson", DouyinPersonShowActivity.class,
                "toKSPerson", FastPersonSubmitActivity.class, "toShowKSPerson", FastPersonShowActivity.class);
        for (Map.Entry<String, Class<?>> e : to.entrySet()) {
            invoke(bridge(wv), e.getKey());
            assertEquals(e.getValue().getName(), nextStarted(a).getComponent().getClassName());
        }
    }

    @Test
    public void idCardPageUploadsThePickedPhotoAndShowsIt() throws Exception {
        login();
        IDCardActivity a = start(IDCardActivity.class, new Intent());
        WebView wv = a.findViewById(R.id.webview_idcard);
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("https://h5.newsapp.example/html/user/upload_idcard.html?uid="));
        // The "front" argument names the side; pickPhoto answers the picker that this call opens.
        // waitFor polls until the page is called back.
        invoke(bridge(wv), "uploadPhotoImg", "front");
        pickPhoto(a);
        waitFor(() -> shadowOf(wv).getLastEvaluatedJavascript() != null);
        // Takes the last key in byKey's iteration order as the upload just made.
        String key = (String) backend.uploads.byKey.keySet().toArray()[backend.uploads.byKey.size() - 1];
        // The replaceAll strips any port from the upload host before comparing.
        assertEquals("img2.newsapp.example", backend.uploads.byKey.get(key).host.replaceAll(":.*", ""));
        // JSON escapes slashes as "\/", so they are undone before comparing the showImg call.
        assertEquals("showImg(\"front\", \"https://img2.newsapp.example/" + key + "\", \"" + key + "\")", shadowOf(wv).getLastEvaluatedJavascript().replace("\\/", "/"));
    }
}
