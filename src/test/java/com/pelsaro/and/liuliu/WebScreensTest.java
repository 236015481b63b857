/*
 * Opens each web-based screen with the intent its own go helper or caller builds. It then checks
 * what the WebView loaded, how its WebViewClient routes links, and which activity each bridge call
 * starts. The remaining tests drive the view helpers directly: the Alert dialogs, ClickTextView,
 * and CircleProgressView, whose drawing is captured by a Canvas subclass that records calls.
 * MyFileProvider is checked through a content query on a file URI.
 */
package com.pelsaro.and.liuliu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.pelsaro.and.liuliu.activity.common.ActionCenterActivity;
import com.pelsaro.and.liuliu.activity.common.ActionDetailActivity;
import com.pelsaro.and.liuliu.activity.common.PlayMp4;
import com.pelsaro.and.liuliu.activity.common.WebViewActivity;
import com.pelsaro.and.liuliu.activity.shot.ShotStart;
import com.pelsaro.and.liuliu.activity.shot.ShotSubmit;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.CircleProgressView;
import com.pelsaro.and.liuliu.util.ClickTextView;
import com.pelsaro.and.liuliu.util.MyFileProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.util.AdWebViewClient;
import backend.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web screens (WebViewActivity, the action centre and detail, the tutorial video) and the view helpers they use. */
public class WebScreensTest extends AppTestBase {

    /**
     * Only tid is checked on the receiving side: the started step must carry this JSON in its task
     * extra.
     */
    private static final String TASK = "{\"tid\":\"3301\",\"url\":\"http://h5.app.example/shot/3301\"}";

    @Test
    public void webViewScreenLoadsThePageWithAdsAndOpensTheShotTaskSteps() throws Exception {
        Activity from = Robolectric.setupActivity(Activity.class);
        WebViewActivity.go(from, "http://h5.app.example/html/news.html", "活动");
        WebViewActivity w = start(WebViewActivity.class, nextStarted(from));
        assertEquals("活动", w.getSupportActionBar().getTitle().toString());
        WebView wv = w.findViewById(R.id.wv);
        assertEquals("http://h5.app.example/html/news.html", shadowOf(wv).getLastLoadedUrl());
        AdWebViewClient ads = (AdWebViewClient) shadowOf(wv).getWebViewClient();
        assertEquals("945072909", ads.adsProperties.getAdsId()); // the CSJ slot of the "fast" page
        // shouldOverrideUrlLoading returns true in both cases. A link on the page's own site is
        // loaded into this WebView; a link to another site starts a VIEW intent and leaves the
        // WebView on its current page.
        assertTrue(ads.shouldOverrideUrlLoading(wv, "http://h5.app.example/html/next.html")); // links load in place
        assertEquals("http://h5.app.example/html/next.html", shadowOf(wv).getLastLoadedUrl());
        assertTrue(ads.shouldOverrideUrlLoading(wv, "https://www.other.example/a.html")); // another site opens outside
        assertEquals("https://www.other.example/a.html", nextStarted(w).getDataString());
        assertEquals("http://h5.app.example/html/next.html", shadowOf(wv).getLastLoadedUrl());

        callJs(bridge(wv), "toStart", TASK);
        shadowOf(android.os.Looper.getMainLooper()).idle(); // go() opens the step on the main thread
        Intent i = nextStarted(w);
        assertEquals(ShotStart.class.getName(), i.getComponent().getClassName());
        assertEquals("3301", new org.json.JSONObject(i.getStringExtra("task")).getString("tid"));
        callJs(bridge(wv), "toSubmit", TASK);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(ShotSubmit.class.getName(), nextStarted(w).getComponent().getClassName());

        // With history to go back to, the back key is consumed: goBack runs once and the activity
        // stays open.
        shadowOf(wv).setCanGoBack(true);
        assertTrue(w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        assertFalse(w.isFinishing());
    }

    @Test
    public void actionCentreOpensTheDetailWhichGivesThePageItsIdAndReloadsAtMostEvery30s() throws Exception {
        User u = login();
        ActionCenterActivity c = start(ActionCenterActivity.class, new Intent());
        WebView wv = c.findViewById(R.id.webview_action_center);
        String login = "?uid=" + u.uidCode + "&login_token=";
        // The URL carries the uid and token from login plus a ts parameter.
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("https://h5.newsapp.example/html/action_center.html" + login));
        assertTrue(shadowOf(wv).getLastLoadedUrl().contains("&ts="));
        callJs(bridge(wv), "toDetail", "e9");
        // The detail screen is built from the intent toDetail started, so the id given to toDetail
        // is what the page reads back through getTid.
        ActivityController<ActionDetailActivity> d = Robolectric.buildActivity(ActionDetailActivity.class, nextStarted(c)).setup();
        WebView dw = d.get().findViewById(R.id.webview_action_detail);
        assertTrue(shadowOf(dw).getLastLoadedUrl().startsWith("https://h5.newsapp.example/html/action_detail.html" + login));
        assertEquals("e9", callJs(bridge(dw), "getTid"));
        // A resume right after loading does not reload. Once ts_refresh is moved 31 s back, one
        // resume reloads, and the next resume does not, so the reload restarts the 30 s window.
        d.pause().resume();
        assertEquals(0, shadowOf(dw).getReloadInvocations());
        // ts_refresh is private, so reflection sets it directly to simulate an old load.
        java.lang.reflect.Field last = ActionDetailActivity.class.getDeclaredField("ts_refresh");
        last.setAccessible(true);
        last.setLong(d.get(), System.currentTimeMillis() - 31000); // the page was loaded 31 s ago
        d.pause().resume();
        assertEquals(1, shadowOf(dw).getReloadInvocations());
        d.pause().resume();
        assertEquals(1, shadowOf(dw).getReloadInvocations());
    }

    @Test
    public void tutorialVideoPlaysItsUrlAndClosesOrFinishesWithoutOne() {
        Activity from = Robolectric.setupActivity(Activity.class);
        PlayMp4.go(from, PlayMp4.like);
        PlayMp4 p = start(PlayMp4.class, nextStarted(from));
        VideoView v = p.findViewById(R.id.videoView);
        assertEquals("http://img2.app.example/apk66/like.2019.03.18.mp4", shadowOf(v).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(v).getCurrentVideoState());
        // textView5 closes the player. Started without an extra, PlayMp4 finishes while being
        // created.
        p.findViewById(R.id.textView5).performClick();
        assertTrue(p.isFinishing());
        assertTrue(start(PlayMp4.class, new Intent()).isFinishing());
    }

    @Test
    public void alertShowsItsTitleAndLoadingCountsSecondsUntilDismissed() throws Exception {
        Activity a = Robolectric.setupActivity(Activity.class);
        boolean[] yes = {false};
        // With a title in the options the title view is shown. Only a yes action is given, and the
        // no button stays gone.
        Alert.alert(a, "内容", () -> yes[0] = true, new Alert.AlertOptions().setTitle("标题"));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, d.findViewById(R.id.title).getVisibility());
        assertEquals("标题", ((TextView) d.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.no).getVisibility());
        d.findViewById(R.id.yes).performClick();
        assertTrue(yes[0] && !d.isShowing());

        Dialog l = Alert.loading(a, "加载中", null);
        TextView msg = l.findViewById(R.id.msg);
        assertEquals("加载中", msg.getText().toString());
        // loading shows the message alone at first, then appends a counter in full-width
        // parentheses; the wait ends at the first tick.
        waitFor(() -> msg.getText().toString().startsWith("加载中（1）."));
        assertFalse(shadowOf(l).isCancelable());
        l.dismiss();
        // Half a second after dismiss the text is captured, and settle must not change it, which
        // shows the counting stopped with the dialog.
        Thread.sleep(500);
        String stopped = msg.getText().toString();
        settle();
        assertEquals(stopped, msg.getText().toString());
    }

    @Test
    public void clickTextViewUnderlinesAndPassesTheClickOn() {
        TextView tv = new TextView(Robolectric.setupActivity(Activity.class));
        View[] clicked = {null};
        // Constructing ClickTextView on the view underlines its text and routes its clicks to
        // doClick. The instance is not stored; the click listener keeps it.
        new ClickTextView(tv) {
            @Override
            public void doClick(View v) {
                clicked[0] = v;
            }
        };
        assertTrue((tv.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        tv.performClick();
        assertTrue(clicked[0] == tv);
    }

    /** What a CircleProgressView draws: arcs (start, sweep, colour), texts, bitmaps. */
    private static List<String> drawn(CircleProgressView v) {
        List<String> out = new ArrayList<>();
        // The Canvas subclass records drawArc, drawText and drawBitmap(Bitmap, Matrix, Paint) as
        // strings: arcs with start and sweep cut to int and the colour in hex. Other drawing calls
        // still paint the 200x200 bitmap and are not recorded.
        v.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean center, Paint p) {
                out.add("arc " + (int) start + " " + (int) sweep + " " + Integer.toHexString(p.getColor()));
            }

            @Override
            public void drawText(String text, float x, float y, Paint p) {
                out.add("text " + text);
            }

            @Override
            public void drawBitmap(Bitmap b, Matrix m, Paint p) {
                out.add("bitmap");
            }
        });
        return out;
    }

    @Test
    public void readingCircleDrawsProgressThenCountdownPointsOrTheRedPacket() {
        Activity a = Robolectric.setupActivity(Activity.class);
        // Inflating activity_news gives the view the attributes that layout sets; the 200x200
        // layout gives it a size to draw in.
        CircleProgressView v = LayoutInflater.from(a).inflate(R.layout.activity_news, null).findViewById(R.id.new_circle_progress);
        v.layout(0, 0, 200, 200);
        // The sweep is the progress times 3.6 degrees, starting at -90 (the top): 25 gives 90 and
        // 100 gives 360. Below 100 the text is the seconds left; at 100 the last argument picks
        // the +points text (true) or a bitmap (false).
        v.setProgress(25, 7, 50, false);
        assertEquals(List.of("arc 0 360 ffeeeeee", "arc -90 90 ffff7500", "text 7秒"), drawn(v));
        v.setProgress(100, 0, 50, true);
        assertEquals(List.of("arc 0 360 ffeeeeee", "arc -90 360 ffff7500", "text +50分"), drawn(v));
        v.setProgress(100, 0, 50, false);
        assertEquals(List.of("arc 0 360 ffeeeeee", "arc -90 360 ffff7500", "bitmap"), drawn(v));
    }

    @Test
    public void fileProviderServesTheUpdateFileAndSurvivesABadDeclaration() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The file sits in the update folder under the disk cache dir. FileProvider.getUriForFile
        // throws IllegalArgumentException for a file outside the provider's configured paths.
        File apk = new File(AppUtil.getDiskCacheDir(app) + "/update/app.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        Uri uri = FileProvider.getUriForFile(app, "com.pelsaro.and.liuliu.MyFileProvider", apk);
        // With a null projection FileProvider answers with the display name and size columns,
        // which an installer reads.
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) { // as the installer asks
            assertTrue(c.moveToFirst());
            assertEquals("app.apk", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(3, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        ProviderInfo exported = new ProviderInfo();
        exported.authority = "bad.provider";
        exported.exported = true; // FileProvider refuses this: MyFileProvider logs it and the app goes on
        // The test passes only if create returns without throwing for the exported declaration.
        Robolectric.buildContentProvider(MyFileProvider.class).create(exported);
    }
}
