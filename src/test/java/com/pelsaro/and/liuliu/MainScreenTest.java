/*
 * Robolectric tests that drive MainActivity by starting it, tapping bottom-navigation items and
 * then checking which tagged fragment is visible or which activity intent was queued. The
 * float-button tests edit the backend seed's "float_layer" JSON before the activity starts. The
 * first edit in a test snapshots a deep copy, which the @After hook puts back so that every test
 * begins from the same seed. Intent checks drain the started-activity queue through nextStarted,
 * so intents from one step never leak into a later assertion. Bridge tests fetch the task page's
 * JavaScript object with bridge and call its methods through callJs.
 */
package com.pelsaro.and.liuliu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.pelsaro.and.liuliu.activity.book.BookIndexActivity;
import com.pelsaro.and.liuliu.activity.comment.CommentIndexActivity;
import com.pelsaro.and.liuliu.activity.common.ActionCenterActivity;
import com.pelsaro.and.liuliu.activity.common.NoticeListActivity;
import com.pelsaro.and.liuliu.activity.common.ToToutou;
import com.pelsaro.and.liuliu.activity.common.WebViewActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinInstallActivity;
import com.pelsaro.and.liuliu.activity.douyin.live.DyLiveIndexActivity;
import com.pelsaro.and.liuliu.activity.fast.FastIndexActivity;
import com.pelsaro.and.liuliu.activity.fast.FastInstallActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanIndex;
import com.pelsaro.and.liuliu.activity.index.MyAccountActivity;
import com.pelsaro.and.liuliu.activity.index.PhoneLoginActivity;
import com.pelsaro.and.liuliu.activity.index.Read;
import com.pelsaro.and.liuliu.activity.index.SubscribeWx;
import com.pelsaro.and.liuliu.activity.like.LikeIndex;
import com.pelsaro.and.liuliu.activity.look.LookIndex;
import com.pelsaro.and.liuliu.activity.mini.MiniIndex;
import com.pelsaro.and.liuliu.activity.official.OfficialAccountActivity;
import com.pelsaro.and.liuliu.activity.pdd.PddIndexActivity;
import com.pelsaro.and.liuliu.activity.shot.ShotIndex;
import com.pelsaro.and.liuliu.activity.taobao.TaobaoIndexActivity;
import com.pelsaro.and.liuliu.activity.wxTask.WXTaskIndexActivity;
import com.pelsaro.and.liuliu.fragment.IndexFragment;
import com.pelsaro.and.liuliu.fragment.NewsListFragment;
import com.pelsaro.and.liuliu.fragment.StudentFragment;
import com.pelsaro.and.liuliu.fragment.TaskFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: tabs, bell, floating button, network check, channel switch and the task page's bridge. */
public class MainScreenTest extends AppTestBase {

    /**
     * Copy of the seed's float layer taken before this test's first edit; null means the test has
     * not touched it.
     */
    private JsonObject floatSeed;

    /**
     * Runs after every test. Re-adding the snapshot under the same key replaces the edited object,
     * so later tests see the original float layer; if nothing was edited, nothing is restored.
     */
    @After
    public void restoreFloatLayer() {
        if (floatSeed != null) backend.seed.add("float_layer", floatSeed);
    }

    /** Sets fields of the stand-in's float layer for this test. */
    private void floatLayer(Object... kv) {
        // Only the first call copies, so a second call in the same test cannot replace the
        // snapshot with an already edited version.
        if (floatSeed == null) floatSeed = backend.seed.getAsJsonObject("float_layer").deepCopy();
        // Edits go to the live object inside the seed, not to the copy, because that is what the
        // app reads when it next fetches the layer.
        JsonObject f = backend.seed.getAsJsonObject("float_layer");
        // kv alternates key and value, so an odd length throws at kv[i + 1]. Numbers keep their
        // JSON number type ("floattype", 1 stores 1, not "1"). Any other value is cast to String,
        // which is why "flag" is passed as the string "2".
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Number) f.addProperty((String) kv[i], (Number) kv[i + 1]);
            else f.addProperty((String) kv[i], (String) kv[i + 1]);
        }
    }

    /**
     * Settling after start lets backend responses and posted work land before the test asserts
     * anything.
     */
    private MainActivity main(Intent i) {
        MainActivity m = start(MainActivity.class, i);
        settle();
        return m;
    }

    /**
     * Idling the main looper runs whatever the click handler posted, such as a fragment
     * transaction, before the caller checks state.
     */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * isInstance is false for null, so a tag that was never added reads as not shown instead of
     * throwing. isVisible also requires the fragment to be added and not hidden.
     */
    private static boolean shown(MainActivity m, String tag, Class<?> type) {
        Fragment f = m.getSupportFragmentManager().findFragmentByTag(tag);
        return type.isInstance(f) && f.isVisible();
    }

    /** The class of the last activity a started (draining the queue), or null. */
    private static String opened(Activity a) {
        // Keeps only the last intent and empties the queue while doing so, so the next call starts
        // fresh; returns null when nothing was started.
        Intent i, last = null;
        while ((i = nextStarted(a)) != null) last = i;
        return last == null ? null : last.getComponent().getClassName();
    }

    /**
     * The selected menu item id tells which tab is current, independent of which fragments happen
     * to be visible.
     */
    private static int selected(MainActivity m) {
        return ((BottomNavigationView) m.findViewById(R.id.navigation)).getSelectedItemId();
    }

    /**
     * When logged in, the tasks tab ("home") shows first with a bridge on its web view. Each tap
     * shows its own fragment and hides the previous one, and the closing null proves that no tap
     * launched another screen such as login.
     */
    @Test
    public void fourTabsSwitchOnceLoggedIn() throws Exception {
        login();
        MainActivity m = main(new Intent());
        assertTrue(shown(m, "home", TaskFragment.class));
        WebView wv = m.findViewById(R.id.wv);
        assertNotNull(bridge(wv));
        tap(m, R.id.navigation_msg);
        assertTrue(shown(m, "news", NewsListFragment.class));
        assertFalse(shown(m, "home", TaskFragment.class));
        tap(m, R.id.navigation_student);
        assertTrue(shown(m, "student", StudentFragment.class));
        tap(m, R.id.navigation_index);
        assertTrue(shown(m, "mine", IndexFragment.class));
        tap(m, R.id.navigation_tasks);
        assertTrue(shown(m, "home", TaskFragment.class));
        assertNull(opened(m));
    }

    @Test
    public void aMainScreenMadeAgainShowsOneTab() throws Exception {
        login();
        // A controller is used instead of start so the same activity can be recreated.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        settle();
        tap(c.get(), R.id.navigation_msg);
        c.recreate(); // turned, or brought back after the system had closed it
        settle();
        MainActivity m = c.get();
        // Counts tagged, visible fragments. Restored fragments must not stack with newly added
        // ones, so exactly one may be visible.
        assertEquals(1, m.getSupportFragmentManager().getFragments().stream().filter(f -> f.getTag() != null && f.isVisible()).count());
        assertTrue(shown(m, "news", NewsListFragment.class)); // the tab it was on, alone
        assertEquals(R.id.navigation_msg, selected(m));
        // After recreation, switching tabs must still hide the restored news fragment.
        tap(m, R.id.navigation_tasks);
        assertTrue(shown(m, "home", TaskFragment.class));
        assertFalse(shown(m, "news", NewsListFragment.class));
    }

    @Test
    public void mineAndInviteTabsOpenLoginWhenLoggedOut() {
        // Logged out, so the tasks page loads, with a ts query parameter.
        MainActivity m = main(new Intent());
        assertTrue(shadowOf(m.<WebView>findViewById(R.id.wv)).getLastLoadedUrl().startsWith("https://h5.taskapp.example/html/tasks.html?ts="));
        // While logged out, the mine and invite taps start PhoneLoginActivity instead of
        // switching. Selection stays on tasks and no "mine" fragment is ever added.
        tap(m, R.id.navigation_index);
        assertEquals(PhoneLoginActivity.class.getName(), opened(m));
        tap(m, R.id.navigation_student);
        assertEquals(PhoneLoginActivity.class.getName(), opened(m));
        assertEquals(R.id.navigation_tasks, selected(m));
        assertNull(m.getSupportFragmentManager().findFragmentByTag("mine"));
    }

    @Test
    public void fragmentTagPicksTheTab() throws Exception {
        login();
        // The int extra "fragmentTag" picks the starting tab; the value 2 selects the student tab.
        MainActivity m = main(new Intent().putExtra("fragmentTag", 2));
        assertEquals(R.id.navigation_student, selected(m));
        assertTrue(shown(m, "student", StudentFragment.class));
    }

    @Test
    public void bellShowsUnreadCountAndOpensNoticesOrLogin() throws Exception {
        // While logged out, clicking the bell's container, the parent of badge_image, leads to
        // login.
        MainActivity out = main(new Intent());
        ((View) out.findViewById(R.id.badge_image).getParent()).performClick();
        assertEquals(PhoneLoginActivity.class.getName(), opened(out));

        login();
        MainActivity m = main(new Intent());
        TextView badge = m.findViewById(R.id.badge_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge count must equal the number of messages in the seed.
        assertEquals(String.valueOf(backend.seed.getAsJsonArray("messages").size()), badge.getText().toString());
        ((View) badge.getParent()).performClick();
        assertEquals(NoticeListActivity.class.getName(), opened(m));
    }

    @Test
    public void floatButtonShowsDialogThatOpensTheTaskPage() throws Exception {
        // floattype 1 with layertype 1 makes the float button show a dialog instead of opening a
        // screen at once. Flag "2" makes the dialog's button open FastIndexActivity, after which
        // the dialog closes.
        floatLayer("floattype", 1, "layertype", 1, "flag", "2");
        login();
        MainActivity m = main(new Intent());
        tap(m, R.id.iv_float);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("做任务领红包", ((TextView) d.findViewById(R.id.tv_content_float)).getText().toString());
        d.findViewById(R.id.tv_float_btn).performClick();
        assertEquals(FastIndexActivity.class.getName(), opened(m));
        assertFalse(d.isShowing());
        // the server's per-tab visibility: hidden on the news tab (1), shown on the tasks tab (2)
        tap(m, R.id.navigation_msg);
        assertEquals(View.GONE, m.findViewById(R.id.iv_float).getVisibility());
        tap(m, R.id.navigation_tasks);
        assertEquals(View.VISIBLE, m.findViewById(R.id.iv_float).getVisibility());
    }

    @Test
    public void floatFlagRoutesToEachScreen() throws Exception {
        // Indexed by flag value, so slot 0 is unused. Flags 5 and 6 both lead to
        // WXTaskIndexActivity.
        Class<?>[] screens = {null, ActionCenterActivity.class, FastIndexActivity.class, DouyinIndexActivity.class,
                HuoshanIndex.class, WXTaskIndexActivity.class, WXTaskIndexActivity.class, PddIndexActivity.class,
                ShotIndex.class, BookIndexActivity.class, TaobaoIndexActivity.class};
        login();
        // Each round edits the seed and starts a new main screen so that the app reads the new
        // flag. Flags 11 and 12 switch to the news and student tabs instead of starting an
        // activity.
        for (int flag = 1; flag <= 12; flag++) {
            floatLayer("floattype", 1, "layertype", 0, "flag", String.valueOf(flag));
            MainActivity m = main(new Intent());
            tap(m, R.id.iv_float);
            if (flag <= 10) assertEquals("flag " + flag, screens[flag].getName(), opened(m));
            else assertEquals(flag == 11 ? R.id.navigation_msg : R.id.navigation_student, selected(m));
        }
        // Only the flag changes, so floattype 1 and layertype 0 carry over from the last round. A
        // flag outside 1 to 12 falls through to WebViewActivity with a URI containing act.html.
        floatLayer("flag", "99");
        MainActivity m = main(new Intent());
        tap(m, R.id.iv_float);
        Intent web = nextStarted(m);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.toUri(0).contains("act.html"));
    }

    @Test
    public void floatTypeTwoSwapsAndCountsDownOutsideWindowDoesNothing() throws Exception {
        // floattype 2 with switchtime 90 makes a tap open the screen and then start a 90-second
        // countdown.
        floatLayer("floattype", 2, "layertype", 0, "flag", "1", "switchtime", 90);
        login();
        MainActivity m = main(new Intent());
        TextView countdown = m.findViewById(R.id.tv_float_countdown);
        tap(m, R.id.iv_float);
        assertEquals(ActionCenterActivity.class.getName(), opened(m));
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // 30 seconds into the 90 leaves about 60, so the check accepts both "01:00" and "00:59" to
        // allow for tick timing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(countdown.getText().toString().startsWith("00:59") || countdown.getText().toString().startsWith("01:00"));
        // While the countdown runs, a tap opens nothing.
        tap(m, R.id.iv_float);
        assertNull(opened(m));
        // 61 more seconds gives 91 in total, past the 90, so the countdown hides and a tap opens
        // the screen again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.GONE, countdown.getVisibility());
        tap(m, R.id.iv_float);
        assertEquals(ActionCenterActivity.class.getName(), opened(m));

        // The values are longs and are stored as JSON numbers. With this start and end time the
        // test expects the current moment to lie outside the window.
        floatLayer("layertype", 1, "starttime", 4102444800L, "endtime", 4102531200L);
        MainActivity later = main(new Intent());
        Dialog before = ShadowDialog.getLatestDialog();
        tap(later, R.id.iv_float);
        assertNull(opened(later));
        // Getting the same dialog back as before the tap proves that no new dialog was shown.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void noNetworkOnResumeShowsTheErrorAlert() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the app see no connection. The check runs on resume, so
        // waitFor polls until the alert exists.
        shadowOf(cm).setActiveNetworkInfo(null);
        start(MainActivity.class, new Intent());
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("网络连接失败，请检查网络设置后重试", alertYes());
    }

    private static void channel(String c) {
        // Writes UMENG_CHANNEL into Robolectric's mutable package info, where the app reads its
        // channel. This must run before the activity starts.
        PackageInfo pi = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        pi.applicationInfo.metaData.putString("UMENG_CHANNEL", c);
    }

    @Test
    public void reviewChannelRemovesTabs() {
        // With this channel the tasks and student items are removed, leaving two, and the news tab
        // shows first because tasks is gone.
        channel("vivo");
        MainActivity m = main(new Intent());
        BottomNavigationView nav = m.findViewById(R.id.navigation);
        assertEquals(2, nav.getMenu().size());
        assertNull(nav.getMenu().findItem(R.id.navigation_tasks));
        assertNull(nav.getMenu().findItem(R.id.navigation_student));
        assertTrue(shown(m, "news", NewsListFragment.class));
    }

    @Test
    public void huaweiKeepsInviteTabAndAsksPrivacyConsent() {
        // This channel keeps the student item, leaving three, and shows a consent dialog on start.
        channel("huawei");
        MainActivity m = main(new Intent());
        BottomNavigationView nav = m.findViewById(R.id.navigation);
        assertEquals(3, nav.getMenu().size());
        assertNotNull(nav.getMenu().findItem(R.id.navigation_student));
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting stores IsAgree true in the "TopSpeed" preferences and leaves the activity
        // open.
        assertTrue(m.getSharedPreferences("TopSpeed", 0).getBoolean("IsAgree", false));
        assertFalse(m.isFinishing());

        // commit is used rather than apply so the cleared preferences are written before the next
        // activity reads them. With no stored consent the dialog returns, and declining finishes
        // the activity.
        m.getSharedPreferences("TopSpeed", 0).edit().clear().commit();
        MainActivity again = main(new Intent());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void taskPageBridgeOpensEachTaskIndex() throws Exception {
        // Not logged in. Each bridge method below queues exactly one activity, which opened
        // drains.
        MainActivity m = main(new Intent());
        Object js = bridge(m.findViewById(R.id.wv));
        Object[][] calls = {{"toAccount", MyAccountActivity.class}, {"douyin", DouyinInstallActivity.class},
                {"huoshan", HuoshanIndex.class}, {"dyLive", DyLiveIndexActivity.class}, {"read", Read.class},
                {"comment", CommentIndexActivity.class}, {"subscribe", SubscribeWx.class}, {"like", LikeIndex.class},
                {"look", LookIndex.class}, {"officialAccount", OfficialAccountActivity.class},
                {"book", BookIndexActivity.class}, {"fast", FastInstallActivity.class}, {"pdd", PddIndexActivity.class},
                {"mini", MiniIndex.class}, {"vote", ToToutou.class}, {"shot", ShotIndex.class},
                {"wxTask", WXTaskIndexActivity.class}, {"taobao", TaobaoIndexActivity.class}};
        for (Object[] c : calls) {
            callJs(js, (String) c[0]);
            assertEquals((String) c[0], ((Class<?>) c[1]).getName(), opened(m));
        }
        // Once these packages are installed, "douyin" and "fast" lead to their index screens
        // instead of the install screens.
        installApp("com.ss.android.ugc.aweme");
        installApp("com.smile.gifmaker");
        callJs(js, "douyin");
        assertEquals(DouyinIndexActivity.class.getName(), opened(m));
        callJs(js, "fast");
        assertEquals(FastIndexActivity.class.getName(), opened(m));
        // After login, "toStudent" switches to the student tab in place; idling runs the switch
        // the bridge posted.
        login();
        callJs(js, "toStudent");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(m, "student", StudentFragment.class));
    }
}
