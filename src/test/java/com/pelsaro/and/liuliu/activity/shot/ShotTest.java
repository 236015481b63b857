/*
 * Drives the shot task screens under Robolectric through their WebView JavaScript bridges,
 * checking which activity each bridge call starts, what the pages load and where uploads land. All
 * three tests share the TASK JSON: its tid 3301 comes back from getTid, and its step image URL is
 * the key the long-press test fills with a generated QR PNG. The long-press test installs
 * LongPressWebView through @Config, so longPressImage can fire the stored listener directly, and
 * every menu action then runs against the same ShotStart. Each test calls login before building
 * any screen.
 */
package com.pelsaro.and.liuliu.activity.shot;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.HallTestBase;
import com.pelsaro.and.liuliu.util.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import backend.Uploads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The 高价悬赏 tasks (H5 shells) and the long-press QR menu of their start and submit pages. */
public class ShotTest extends HallTestBase {

    /**
     * The image path upload/qr.png on host img2.app.example is the same key the long-press test
     * stores in backend.uploads, so the long-pressed URL points at those bytes.
     */
    private static final String TASK = "{\"tid\":\"3301\",\"platform\":1,\"steps\":[{\"img\":\"http://img2.app.example/upload/qr.png\"}]}";

    @Test
    public void indexOpensStartSubmitHistoryAndReloadsOnceAfterASubmit() throws Exception {
        login();
        ActivityController<ShotIndex> c = Robolectric.buildActivity(ShotIndex.class, new Intent()).setup();
        ShotIndex a = c.get();
        WebView wv = webView(a, R.id.wv);
        callJs(bridge(wv), "toStart", TASK);
        started(a, ShotStart.class);
        callJs(bridge(wv), "toSubmit", TASK);
        started(a, ShotSubmit.class);
        callJs(bridge(wv), "toHistory");
        started(a, ShotHistoryList.class);
        // showDatainfo must raise an alert whose text begins with "1、今日完成", and answer(true)
        // closes it before the next check.
        callJs(bridge(wv), "showDatainfo");
        settle();
        assertTrue(alertText().startsWith("1、今日完成"));
        answer(true);
        // With checkActivities on, starting an intent that no installed app resolves fails instead
        // of passing silently, and that failure is what leads joinQQGroup to its "未安装QQ或安装的版本不支持"
        // alert.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        onMain(bridge(wv), "joinQQGroup");
        assertEquals("未安装QQ或安装的版本不支持", alertText());

        // first is the index URL before any submit, and starting ShotSubmit is what is expected to
        // arm one reload on the index's next resume.
        String first = shadowOf(wv).getLastLoadedUrl();
        start(ShotSubmit.class, new Intent().putExtra("task", TASK));
        // The 5 ms sleep lets the clock move before the resume, so if the URL embeds a time the
        // reloaded URL cannot match first by chance.
        Thread.sleep(5);
        c.pause().resume();
        String reloaded = shadowOf(wv).getLastLoadedUrl();
        assertNotEquals(first, reloaded);
        // The second sleep makes the final equality meaningful: a second reload would yield a new
        // URL, so an unchanged URL shows the reload happened only once.
        Thread.sleep(5);
        c.pause().resume();
        assertEquals(reloaded, shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void startAndSubmitPagesAndHistory() throws Exception {
        login();
        // ShotStart reads its task from the "task" extra, and getTid returning "3301" shows the
        // bridge hands back the tid parsed from TASK.
        ShotStart s = start(ShotStart.class, new Intent().putExtra("task", TASK));
        Object js = bridge(webView(s, R.id.wv));
        assertEquals("3301", callJs(js, "getTid"));
        callJs(js, "toSubmit", TASK);
        started(s, ShotSubmit.class);
        // Moving on to submit also finishes the start page, so Back does not return to it.
        assertTrue(s.isFinishing());

        ShotSubmit sub = start(ShotSubmit.class, new Intent().putExtra("task", TASK));
        WebView wv = webView(sub, R.id.wv);
        // uploadFromPage returns the key of the upload the page made, and looking it up in
        // backend.uploads shows this page posts to img2.app.example.
        assertEquals("img2.app.example", backend.uploads.byKey.get(uploadFromPage(sub, wv)).host);
        callJs(bridge(wv), "toIndex");
        started(sub, ShotIndex.class);

        ShotHistoryList h = start(ShotHistoryList.class, new Intent());
        callJs(bridge(webView(h, R.id.wv)), "toDetail", "3301");
        // started returns the intent it found, and start receives it unchanged, so the detail page
        // opens with the extras the list set.
        ShotHistoryDetail d = start(ShotHistoryDetail.class, started(h, ShotHistoryDetail.class));
        WebView dv = webView(d, R.id.wv);
        // The detail URL carries the tid passed to toDetail, followed by a ts parameter.
        assertTrue(shadowOf(dv).getLastLoadedUrl().contains("&tid=3301&ts="));
        assertEquals("3301", callJs(bridge(dv), "getTid"));
    }

    /** A WebView whose long-click listener is kept, as the real WebView's view delegate keeps it on the view. */
    @Implements(WebView.class)
    public static class LongPressWebView extends ShadowWebView {
        /**
         * Set only through setOnLongClickListener below, it stays null until the page wires a
         * long-press handler, and longPressImage then fails with a NullPointerException.
         */
        View.OnLongClickListener longClick;

        /**
         * Replaces the shadowed method and only stores the listener, without passing it on, so the
         * view never fires it by itself and tests call it through the field.
         */
        @Implementation
        protected void setOnLongClickListener(View.OnLongClickListener l) {
            longClick = l;
        }
    }

    /**
     * Makes the WebView report an image hit at url, fires the stored long-press listener by hand
     * and waits for the dialog it opens. The latest dialog is read before the press, so the wait
     * ends only when a different, non-null dialog is on top, and clicks never go to a stale menu.
     * The calling test must install the LongPressWebView shadow, or the cast of the extracted
     * shadow fails.
     */
    private static Dialog longPressImage(ShotStart s, String url) {
        WebView wv = webView(s, R.id.wv);
        // An IMAGE_TYPE hit result set before the press gives the listener an image URL to act on.
        shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        Dialog before = ShadowDialog.getLatestDialog();
        // The assertion requires the listener to consume the press by returning true.
        assertTrue(((LongPressWebView) Shadow.extract(wv)).longClick.onLongClick(wv));
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Native graphics mode lets the generated PNG decode into real pixels, which the recognize
     * action needs in order to read the code back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = LongPressWebView.class)
    public void longPressOnAQrImageOffersRecognizeAndTheScannersOfWeChatAndAlipay() throws Exception {
        login();
        // The code is drawn at 240 by 240, and the loop below copies the matrix cell for cell into
        // the image.
        BitMatrix m = new QRCodeWriter().encode("https://u.wechat.example/shot3301", BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        // Set modules become black (0) and the rest white (0xFFFFFF), giving a two-colour image to
        // write as PNG.
        for (int x = 0; x < 240; x++) for (int y = 0; y < 240; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        Uploads.Upload up = new Uploads.Upload();
        up.bytes = png.toByteArray();
        // Storing the PNG under upload/qr.png makes the image URL on img2.app.example serve
        // exactly these bytes.
        backend.uploads.byKey.put("upload/qr.png", up);
        // The storage permissions and mounted external storage let the scanner actions save the
        // image into the 66pic folder checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShotStart s = start(ShotStart.class, new Intent().putExtra("task", TASK));
        String url = "http://img2.app.example/upload/qr.png";

        // Recognize reads the image and shows the decoded text as a toast, so the toast must equal
        // the encoded URL.
        longPressImage(s, url).findViewById(R.id.wq_menu_recognize).performClick();
        settle();
        assertEquals("https://u.wechat.example/shot3301", ShadowToast.getTextOfLatestToast());

        longPressImage(s, url).findViewById(R.id.wq_menu_wx_scan).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(com.cylanix.web.qrcode.R.id.wq_scan_tip_open) != null);
        File saved = new File(Environment.getExternalStorageDirectory(), "66pic");
        // After both actions the 66pic folder holds exactly one file, so recognize saved nothing
        // and the WeChat scan saved one copy.
        assertEquals(1, saved.list().length);
        // WeChat is not installed yet, so opening from the tip only toasts "请先安装微信".
        ShadowDialog.getLatestDialog().findViewById(com.cylanix.web.qrcode.R.id.wq_scan_tip_open).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        install("com.tencent.mm");
        longPressImage(s, url).findViewById(R.id.wq_menu_wx_scan).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(com.cylanix.web.qrcode.R.id.wq_scan_tip_no_tip) != null);
        ShadowDialog.getLatestDialog().findViewById(com.cylanix.web.qrcode.R.id.wq_scan_tip_no_tip).performClick();
        // Once the package is installed, the tip's no-tip button launches the WeChat package with
        // LauncherUI.From.Scaner.Shortcut set to true.
        Intent wx = nextStarted(s);
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        assertTrue(wx.getBooleanExtra("LauncherUI.From.Scaner.Shortcut", false));
        longPressImage(s, url).findViewById(R.id.wq_menu_wx_scan).performClick(); // the tip is off now: straight to WeChat
        waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        assertEquals("com.tencent.mm", nextStarted(s).getComponent().getPackageName());

        // checkActivities makes the Alipay launch fail because nothing resolves it, so opening
        // from the tip toasts "请先安装支付宝".
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        longPressImage(s, url).findViewById(R.id.wq_menu_alipay_scan).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(com.cylanix.web.qrcode.R.id.wq_scan_tip_open) != null);
        ShadowDialog.getLatestDialog().findViewById(com.cylanix.web.qrcode.R.id.wq_scan_tip_open).performClick();
        assertEquals("请先安装支付宝", ShadowToast.getTextOfLatestToast());

        // turned with the menu open, the screen is made again: the menu has no image behind it any more and goes
        ActivityController<ShotStart> c = Robolectric.buildActivity(ShotStart.class, new Intent().putExtra("task", TASK)).setup();
        // A separate controller is built because recreate needs the ActivityController, and idling
        // the main looper afterwards lets pending fragment work run before the lookup.
        longPressImage(c.get(), url);
        c.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("WebQrChooser"));
    }
}
