/*
 * Drives the news screens under Robolectric: the news tab list in MainActivity, NewsActivity's
 * timed read that pays points, InformationActivity's share, the earnings web pages,
 * WrapperContentView's ad slot, and the card pager in NewsCardFragment and CardListActivity. Each
 * test logs in or stays logged out and opens screens through open(), so closeScreens() destroys
 * them afterwards. It lets queued work run with settle(), idle() or waitFor(), then reads views,
 * backend.requests and backend.lastParams, and the intents the screens started. Started intents
 * are read one at a time, so a test looks them up in the order the screen sent them.
 */
package com.pelsaro.and.liuliu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelsaro.and.liuliu.activity.common.CardListActivity;
import com.pelsaro.and.liuliu.activity.common.InformationActivity;
import com.pelsaro.and.liuliu.activity.common.NewsActivity;
import com.pelsaro.and.liuliu.activity.common.NewsDetailActivity;
import com.pelsaro.and.liuliu.activity.common.NewsPointsLogActivity;
import com.pelsaro.and.liuliu.activity.index.PhoneLoginActivity;
import com.pelsaro.and.liuliu.adapter.NewsListAdapter;
import com.pelsaro.and.liuliu.bean.NewsInfo;
import com.pelsaro.and.liuliu.fragment.AdVideoFragment;
import com.pelsaro.and.liuliu.fragment.NewsCardFragment;
import com.pelsaro.and.liuliu.fragment.ScreenSlidePageFragment;
import com.pelsaro.and.liuliu.ui.ScrollViewExt;
import com.pelsaro.and.liuliu.ui.WrapperContentView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news tab, reading for points (NewsActivity and its screens) and the card pager. */
public class NewsTest extends AppTestBase {

    @Test
    public void newsTabListsArticlesAndOpensTheTappedOne() throws Exception {
        login();
        // Opened with this extra, MainActivity holds the fragment tagged news that newsList()
        // reads.
        MainActivity main = open(MainActivity.class, new Intent().putExtra("fragmentTag", 1));
        settle();
        RecyclerView rv = newsList(main);
        // 12 items came back for a request with limit 20, and real_start was requested on the way
        // as well.
        assertEquals(12, rv.getAdapter().getItemCount());
        assertEquals("20", backend.lastParams.get("/v4/newspeed/real_hot").get("limit"));
        assertTrue(backend.requests.contains("/v4/Newspeed/real_start"));
        // Row 2 is the third article, so the intent carries position 2 and the whole list, whose
        // entry 2 has id n3.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent i = startedOf(main, NewsActivity.class);
        assertEquals(2, i.getIntExtra("position", -1));
        assertEquals("n3", ((List<NewsInfo>) i.getSerializableExtra("NewsList")).get(2).getId());
        SmartRefreshLayout refresher = main.findViewById(R.id.news_refresher);
        refresher.autoLoadMore(); // 12 came for 20 asked: the next page is empty
        settle();
        assertTrue(refresher.autoRefresh()); // the pull has ended: a refresh is taken again
    }

    @Test
    public void loadMoreAppendsThePageAndRefreshStartsOverWhileLoggedOutTapsGoToLogin() {
        // No login here. The first page holds n1 to n10, a pull-up appends n11 and n12, and a
        // refresh replaces those 12 with the first 10 rather than adding to them.
        MainActivity main = open(MainActivity.class, new Intent().putExtra("fragmentTag", 1));
        settle();
        RecyclerView rv = newsList(main);
        assertEquals(ids(10), ids((NewsListAdapter) rv.getAdapter()));
        ((SmartRefreshLayout) main.findViewById(R.id.news_refresher)).autoLoadMore();
        settle();
        assertEquals(ids(12), ids((NewsListAdapter) rv.getAdapter()));
        ((SmartRefreshLayout) main.findViewById(R.id.news_refresher)).autoLoadMore(); // after the last, short page
        settle();
        ((SmartRefreshLayout) main.findViewById(R.id.news_refresher)).autoRefresh();
        settle();
        assertEquals(ids(10), ids((NewsListAdapter) rv.getAdapter()));
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Logged out, a tap opens the phone login instead of the article.
        assertTrue(startedOf(main, PhoneLoginActivity.class) != null);
    }

    @Test
    public void timedReadScrolledToTheEndEarnsPointsThenLoadMoreOpensTheNext() throws Exception {
        User u = login();
        NewsActivity a = open(NewsActivity.class, read("n1", "n2"));
        // read() puts n1 first, and the test waits for the circle to stand at 10 before the clock
        // is advanced.
        waitFor(() -> progress(a) == 10);
        assertEquals("春季养生小常识", text(a, R.id.news_title));
        idle(3);
        // Three seconds in, the progress has moved but not finished, so the timer alone has not
        // paid yet.
        assertTrue(progress(a) > 10 && progress(a) < 100);
        bottom(a);
        settle();
        // Reaching the end before the time is up sends no finish request. The reward below comes
        // only after both the end and 11 seconds in all.
        assertFalse(backend.requests.contains("/v4/news/finish"));
        idle(8);
        waitFor(() -> "获得积分,快去阅读下一篇吧".equals(ShadowToast.getTextOfLatestToast()));
        // One paid read adds 50 to the user's coins.
        assertEquals(50, u.coin);
        ((SmartRefreshLayout) a.findViewById(R.id.news_refresher)).autoLoadMore();
        // Loading more moves to the next article in the list, n2.
        waitFor(() -> "城市公园新开放".equals(text(a, R.id.news_title)));
        a.findViewById(R.id.new_circle_progress).performClick();
        assertEquals(NewsDetailActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void readRewardIsOncePerArticleAndStopsAtTheDailyMax() throws Exception {
        User u = login();
        // Each pass waits for the fresh circle, runs 11 seconds, scrolls to the end, expects the
        // next toast in turn, then loads the next article.
        NewsActivity a = open(NewsActivity.class, read("n1", "n1", "n2", "n3", "n4"));
        // The second read of n1 gets the failure toast instead of a second reward, and the fourth
        // read gets the daily-limit toast.
        String[] toasts = {"获得积分,快去阅读下一篇吧", "奖励发放失败，请休息会再来：100006", "获得积分,快去阅读下一篇吧", "今日奖励次数用光啦~"};
        for (String toast : toasts) {
            waitFor(() -> progress(a) == 10);
            idle(11);
            bottom(a);
            waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            ((SmartRefreshLayout) a.findViewById(R.id.news_refresher)).autoLoadMore();
        }
        // Once the daily limit is reached, the circle is hidden.
        waitFor(() -> a.findViewById(R.id.new_circle_progress).getVisibility() == View.GONE);
        assertEquals(150, u.coin);
    }

    @Test
    public void informationSharesTheArticleToMoments() throws Exception {
        login();
        installWeChat();
        // The article is fetched by its nid, and n2's title is checked below.
        InformationActivity a = open(InformationActivity.class, new Intent().putExtra("nid", "n2"));
        settle();
        assertEquals("城市公园新开放", text(a, R.id.news_title));
        a.findViewById(R.id.new_share_layout).performClick();
        // The share layout opens a popup window, and its pengyouquan button sends the request to
        // WeChat.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pengyouquan).performClick();
        Intent wx = wxSent();
        // This button sends scene 1, while the card's friends button in the card test sends scene
        // 0.
        assertEquals(1, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals("城市公园新开放", wx.getStringExtra("_wxobject_title"));
        assertTrue(wx.getStringExtra("_wxwebpageobject_webpageUrl").contains("tid=n2"));
    }

    @Test
    public void earningsPageOpensThePointsLog() throws Exception {
        User u = login();
        NewsDetailActivity d = open(NewsDetailActivity.class, new Intent());
        // The earnings page loads news_detail.html with the user's uidCode, and its JavaScript
        // bridge method toPointsLog starts NewsPointsLogActivity.
        assertTrue(shadowOf((android.webkit.WebView) d.findViewById(R.id.wv)).getLastLoadedUrl()
                .contains("news_detail.html?uid=" + u.uidCode));
        callJs(bridge(d.findViewById(R.id.wv)), "toPointsLog");
        Intent i = nextStarted(d);
        assertEquals(NewsPointsLogActivity.class.getName(), i.getComponent().getClassName());
        NewsPointsLogActivity p = open(NewsPointsLogActivity.class, i);
        assertTrue(shadowOf((android.webkit.WebView) p.findViewById(R.id.wv_news_points_log)).getLastLoadedUrl()
                .contains("points_log.html?uid=" + u.uidCode));
        assertEquals("收益明细", p.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void wrapperPutsTheAdSlotMidArticleAndCollapsesALongOne() {
        // NewsPointsLogActivity only serves as a host activity for a bare WrapperContentView.
        Activity a = open(NewsPointsLogActivity.class, new Intent());
        WrapperContentView w = new WrapperContentView(a);
        ((android.view.ViewGroup) a.findViewById(android.R.id.content)).addView(w, -1, 3000);
        w.setContent("<p>1</p><p>2</p><p>3</p><p>4</p>");
        settle();
        android.webkit.WebView wv = (android.webkit.WebView) w.getChildAt(0);
        // The slot is an empty paragraph with id 66advertisement placed after the second of four
        // paragraphs. The page is loaded with loadDataWithBaseURL through an AdWebViewClient.
        assertEquals("<p>1</p><p>2</p><p id=\"66advertisement\"/><p>3</p><p>4</p>", shadowOf(wv).getLastLoadDataWithBaseURL().data);
        assertTrue(shadowOf(wv).getWebViewClient() instanceof app.util.AdWebViewClient);
        // Child 1 is the expand bar, and its first child holds the label. A click hides the bar.
        View more = w.getChildAt(1);
        assertEquals("展开查看全文", ((TextView) ((android.view.ViewGroup) more).getChildAt(0)).getText().toString());
        more.performClick();
        assertEquals(View.GONE, more.getVisibility());
        WrapperContentView one = new WrapperContentView(a); // a one-paragraph article: the slot goes first
        one.setContent("<p>1</p>");
        assertEquals("<p id=\"66advertisement\"/><p>1</p>", shadowOf((android.webkit.WebView) one.getChildAt(0)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void cardPagerTabShowsTheUidAndTheFirstCard() throws Exception {
        User u = login();
        MainActivity main = open(MainActivity.class, new Intent());
        // NewsCardFragment is added straight into the content view, so the card pager runs without
        // its tab.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewsCardFragment()).commitNow();
        settle();
        assertTrue(backend.requests.contains("/v4/Newspeed/real_start"));
        assertEquals(u.uid, text(main, R.id.tv_uid));
        // The header shows the user's uid, and the first card shows n1's title.
        assertEquals("春季养生小常识", text(card(main, ScreenSlidePageFragment.class), R.id.tv_news_title));
        ViewPager2 pager = main.findViewById(R.id.viewpager);
        assertEquals(14, pager.getAdapter().getItemCount()); // 12 articles and an ad before the 6th and the 11th
        SmartRefreshLayout refresher = main.findViewById(R.id.news_refresher);
        refresher.autoRefresh();
        settle();
        assertEquals(14, pager.getAdapter().getItemCount()); // the same 12 again, not 24
        assertTrue(refresher.autoLoadMore()); // the refresh has ended; the next page is empty
        settle();
        assertEquals(14, pager.getAdapter().getItemCount());
        assertTrue(refresher.autoRefresh()); // and the pull has ended too
        settle();
        Fragment f = main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        main.getSupportFragmentManager().beginTransaction().detach(f).commitNow(); // its view goes and comes back
        main.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        settle();
        // After the view is made again, the uid is filled in again.
        assertEquals(u.uid, text(main, R.id.tv_uid));
    }

    @Test
    public void cardPagerPullUpAddsTheNextPageToThePager() {
        MainActivity main = open(MainActivity.class, new Intent());
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewsCardFragment()).commitNow();
        settle();
        ViewPager2 pager = main.findViewById(R.id.viewpager);
        assertEquals(11, pager.getAdapter().getItemCount()); // logged out: 10 articles and an ad
        ((SmartRefreshLayout) main.findViewById(R.id.news_refresher)).autoLoadMore();
        settle();
        // The pull-up adds n11 and n12. 12 articles with ads before the 6th and the 11th make 14
        // pages.
        assertEquals(14, pager.getAdapter().getItemCount());
    }

    @Test
    public void cardListShowsTheAdPageThenACardThatPaysItsTimedReadAndShares() throws Exception {
        User u = login();
        installWeChat();
        CardListActivity a = open(CardListActivity.class, read("n1", "n2", "n3"));
        settle();
        // Page 0 of the pager is the ad page with its video container filled, so articles start at
        // page 1.
        View ad = card(a, AdVideoFragment.class).findViewById(R.id.ad_video_container);
        assertTrue(((android.view.ViewGroup) ad).getChildCount() > 0);
        ((ViewPager2) a.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        settle();
        View c = card(a, ScreenSlidePageFragment.class);
        assertEquals("春季养生小常识", text(c, R.id.tv_news_title));
        settle();
        idle(11);
        // After 11 seconds on n1's card, its countdown reports the earned points and the user's
        // coins rise by 50.
        waitFor(() -> "已获得50积分".equals(text(c, R.id.tv_countdown)));
        assertEquals(50, u.coin);
        c.findViewById(R.id.rl_card_friends).performClick();
        Intent wx = wxSent();
        // The card's friends share sends scene 0, and the link carries tid=n1.
        assertEquals(0, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertTrue(wx.getStringExtra("_wxwebpageobject_webpageUrl").contains("tid=n1"));
        c.findViewById(R.id.iv_top).performClick();
        // The top image opens InformationActivity for the card's article.
        Intent i = startedOf(a, InformationActivity.class);
        assertEquals("n1", i.getStringExtra("nid"));
    }

    @Test
    public void cardListPagesKeepTheirArticleWhenMadeAgainAndAfterARestore() throws Exception {
        login();
        // Built by hand rather than through open(), so the controller can recreate the activity.
        // It is still added to opened so that it is destroyed after the test.
        ActivityController<CardListActivity> c = Robolectric.buildActivity(CardListActivity.class,
                read("n1", "n2", "n3", "n4", "n5", "n6", "n7", "n8")).setup();
        opened.add(c);
        ((ViewPager2) c.get().findViewById(R.id.viewpager)).setCurrentItem(5, false); // straight to the fifth article
        settle();
        // Page 5 holds the fifth article, since page 0 is the ad.
        assertEquals("家常红烧肉做法", text(page(c.get(), 5), R.id.tv_news_title));
        c.recreate(); // turned: the system makes the pages again itself
        settle();
        // After recreate, FragmentStateAdapter restores the page fragments from saved state, and
        // the page tagged f5 still shows the same article.
        assertEquals("家常红烧肉做法", text(page(c.get(), 5), R.id.tv_news_title));
    }

    // ---- helpers ----

    /** The pager's page at a position (FragmentStateAdapter tags each page "f" and its position). */
    private static View page(androidx.fragment.app.FragmentActivity a, int position) {
        // findFragmentByTag returns null for a page not made yet, and getView then throws
        // NullPointerException.
        return a.getSupportFragmentManager().findFragmentByTag("f" + position).getView();
    }

    /**
     * Every controller a test starts, so that closeScreens() can tear each one down.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts a screen and closes it after the test, so its timers and requests end with it. */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the screen is live when
        // it is returned.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    @After
    public void closeScreens() {
        // The callbacks run in the platform's order for each screen the test opened, including the
        // one built by hand.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    /** The intent NewsListFragment opens an article with: the list and the position. */
    static Intent read(String... ids) {
        // An ArrayList, since putExtra needs a Serializable and the reader casts the extra to
        // List<NewsInfo>. Each NewsInfo carries only its id, and position 0 opens the first id.
        ArrayList<NewsInfo> l = new ArrayList<>();
        for (String id : ids) {
            NewsInfo n = new NewsInfo();
            n.setId(id);
            l.add(n);
        }
        return new Intent().putExtra("NewsList", l).putExtra("position", 0);
    }

    /** What the scroll view reports when the reader reaches the end of the article. */
    private static void bottom(NewsActivity a) {
        ScrollViewExt sv = a.findViewById(R.id.scroll_view);
        // scrollY is the content height minus the viewport height plus 60, that is 60 px past the
        // last scroll position. For content 2000 and viewport 800 it gives 1260 against a maximum
        // of 1200.
        a.onScrollChanged(sv, 0, a.findViewById(R.id.ll_content).getHeight() - sv.getHeight() + 60, 0, 0);
    }

    private static int progress(NewsActivity a) {
        try {
            // The circle keeps its value in the private field mProgress, read by reflection. A
            // missing field fails the test with AssertionError.
            java.lang.reflect.Field f = a.findViewById(R.id.new_circle_progress).getClass().getDeclaredField("mProgress");
            f.setAccessible(true);
            return f.getInt(a.findViewById(R.id.new_circle_progress));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by the given seconds and runs every task that falls
        // due, which drives the read timers.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static RecyclerView newsList(MainActivity main) {
        // The list lives in the fragment tagged news, and getView is null before that fragment has
        // its view.
        return main.getSupportFragmentManager().findFragmentByTag("news").getView().findViewById(R.id.news_list);
    }

    /**
     * ids(3) gives [n1, n2, n3], compared in order with the adapter's ids.
     */
    private static List<String> ids(int n) {
        List<String> l = new ArrayList<>();
        for (int i = 1; i <= n; i++) l.add("n" + i);
        return l;
    }

    private static List<String> ids(NewsListAdapter ad) {
        List<String> l = new ArrayList<>();
        // Reads every adapter item as a NewsInfo in adapter order, so the equals check also checks
        // the order.
        for (int i = 0; i < ad.getItemCount(); i++) l.add(((NewsInfo) ad.getItem(i)).getId());
        return l;
    }

    private static View card(androidx.fragment.app.FragmentActivity a, Class<?> cls) {
        // Looks through the activity's fragments and one level of their child fragments, and
        // returns the view of the first one of the class.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
            for (Fragment g : f.getChildFragmentManager().getFragments()) if (cls.isInstance(g)) return g.getView();
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The first activity of the given class the activity started (others started before it skipped). */
    static Intent startedOf(Activity a, Class<?> cls) {
        // Pulls started intents until one names cls and returns null when none is left. The
        // skipped ones are not put back.
        for (Intent i; (i = nextStarted(a)) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    /** The request the WeChat SDK handed to WeChat (sent on the app's share thread). */
    static Intent wxSent() {
        // A one-slot array holds the result, since the lambda may only use effectively final
        // locals. The loop keeps the last WeChat intent found, and waitFor repeats it until one
        // turns up.
        Intent[] wx = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && "com.tencent.mm".equals(i.getComponent().getPackageName())) wx[0] = i;
            }
            return wx[0] != null;
        });
        return wx[0];
    }
}
