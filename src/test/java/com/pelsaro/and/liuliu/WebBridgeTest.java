/*
 * Exercises the JavaScript bridge attached to the WebView of an opened WebViewActivity, calling
 * its methods by name from the test thread as a page script would. After each call the tests read
 * the return value, the next started activity, the latest toast or dialog, or the script evaluated
 * back into the WebView. Each test opens a fresh page through page(), so every screen starts from
 * the intent WebViewActivity.go builds. Images are registered in backend.uploads through image(),
 * and logins, installed apps and backend answers are set up before the call that depends on them.
 */
package com.pelsaro.and.liuliu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelsaro.and.liuliu.activity.book.BookIndexActivity;
import com.pelsaro.and.liuliu.activity.comment.CommentIndexActivity;
import com.pelsaro.and.liuliu.activity.common.ActionCenterActivity;
import com.pelsaro.and.liuliu.activity.common.ActionDetailActivity;
import com.pelsaro.and.liuliu.activity.common.IDCardActivity;
import com.pelsaro.and.liuliu.activity.common.MyLinkActivity;
import com.pelsaro.and.liuliu.activity.common.NoticeWeixinSubscribe;
import com.pelsaro.and.liuliu.activity.common.WebViewActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinHistoryListActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinInstallActivity;
import com.pelsaro.and.liuliu.activity.fast.FastHistoryListActivity;
import com.pelsaro.and.liuliu.activity.fast.FastIndexActivity;
import com.pelsaro.and.liuliu.activity.fast.FastInstallActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanHistoryListActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanIndex;
import com.pelsaro.and.liuliu.activity.index.CapitalActivity;
import com.pelsaro.and.liuliu.activity.index.Kefu;
import com.pelsaro.and.liuliu.activity.index.Phone;
import com.pelsaro.and.liuliu.activity.index.PhoneLoginActivity;
import com.pelsaro.and.liuliu.activity.pdd.PddHistoryListActivity;
import com.pelsaro.and.liuliu.activity.pdd.PddIndexActivity;
import com.pelsaro.and.liuliu.activity.shot.ShotHistoryList;
import com.pelsaro.and.liuliu.activity.shot.ShotIndex;
import com.pelsaro.and.liuliu.activity.taobao.TaobaoHistoryListActivity;
import com.pelsaro.and.liuliu.activity.taobao.TaobaoIndexActivity;
import com.pelsaro.and.liuliu.activity.wxTask.WXTaskHistoryActivity;
import com.pelsaro.and.liuliu.activity.wxTask.WXTaskIndexActivity;
import com.pelsaro.and.liuliu.util.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.time.Duration;

import javax.imageio.ImageIO;

import backend.Uploads;
import backend.User;

import static com.pelsaro.and.liuliu.NewsTest.wxSent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** register_js (util/RegisterJs), the bridge every page gets, called as the page calls it: on the bridge thread. */
public class WebBridgeTest extends AppTestBase {

    /**
     * saveImg's test reads the media-scan broadcast from this application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A page in the app's WebView screen, opened as openInWv opens one. */
    private WebViewActivity page() {
        // A plain Activity acts as the caller: go records the start on it, and nextStarted hands
        // that intent to start.
        Activity from = org.robolectric.Robolectric.setupActivity(Activity.class);
        WebViewActivity.go(from, "http://h5.app.example/html/page.html", null);
        return start(WebViewActivity.class, nextStarted(from));
    }

    private static Object js(Activity a) {
        return bridge(a.findViewById(R.id.wv));
    }

    /**
     * Throws a NullPointerException when nothing was started, so every use also asserts that some
     * screen was opened.
     */
    private static String opened(Activity a) {
        return nextStarted(a).getComponent().getClassName();
    }

    /**
     * Calls as a page's script does: the WebView hands a JS number to a parameter of an object type (Integer...) as
     * null (Chromium's gin_java_script_to_java_types_coercion), to a primitive one as the number.
     */
    private static Object fromPage(Object js, String name, Object... args) throws Exception {
        // Every public method whose name and parameter count match is checked. For a Number
        // argument aimed at a boxed or other object parameter, the argument is replaced with null;
        // String parameters keep the number. For example, showAdv("huoshan", 500, 1000) delivers
        // 500 and 1000 only if those parameters are int; with Integer parameters the method would
        // get null for both. The args array is changed in place, so a later overload sees values
        // an earlier one already nulled.
        for (Method m : js.getClass().getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
            for (int i = 0; i < args.length; i++) {
                Class<?> t = m.getParameterTypes()[i];
                if (args[i] instanceof Number && !t.isPrimitive() && t != String.class) args[i] = null;
            }
        }
        return callJs(js, name, args);
    }

    /** An image on the stand-in's upload host: black, w x h. */
    private String image(String key, int w, int h) throws Exception {
        // ImageIO writes real PNG bytes, so the app's decoder gets a valid image. A new
        // TYPE_INT_RGB image starts with every pixel black, which the watermark check in the
        // preview test depends on.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", png);
        Uploads.Upload up = new Uploads.Upload();
        up.bytes = png.toByteArray();
        // The uploads map is keyed by the same key that ends the returned URL.
        backend.uploads.byKey.put(key, up);
        return "http://img2.app.example/" + key;
    }

    private static String evaluated(Activity a) {
        // Only the most recent evaluated script is kept, so it must be read after each call that
        // evaluates one and before the next.
        return shadowOf((WebView) a.findViewById(R.id.wv)).getLastEvaluatedJavascript();
    }

    @Test
    public void pageReadsLoginStateVersionAndTaskSetting() throws Exception {
        WebViewActivity a = page();
        Object js = js(a);
        // Before login, isLogin is false and getLoginParam is an empty string; mainToLogin opens
        // the phone login screen.
        assertEquals(false, callJs(js, "isLogin"));
        assertEquals("", callJs(js, "getLoginParam"));
        callJs(js, "mainToLogin");
        assertEquals(PhoneLoginActivity.class.getName(), opened(a));
        User u = login();
        assertEquals(true, callJs(js, "isLogin"));
        // After login the query carries the uid code and the URL-encoded token, so characters such
        // as + or / in the token survive being appended to a URL.
        assertEquals("?uid=" + u.uidCode + "&login_token=" + URLEncoder.encode(u.loginToken, "UTF-8"), callJs(js, "getLoginParam"));
        assertEquals("9.0.1", callJs(js, "getAppVersion"));
        assertEquals(901, callJs(js, "getVersionCode"));
        assertEquals(2, callJs(js, "getFromAppId"));
        // getTaskStates reads the auto-get-task setting: 2 while nothing has been stored, then
        // whatever setIsAutoGetTask saved, here 1.
        assertEquals(2, callJs(js, "getTaskStates"));
        SPUtil.setIsAutoGetTask(a, 1);
        assertEquals(1, callJs(js, "getTaskStates"));
    }

    @Test
    public void pageOpensEachScreenItNames() throws Exception {
        WebViewActivity a = page();
        Object js = js(a);
        Object[][] to = {{"toNotice", NoticeWeixinSubscribe.class}, {"toDouyin", DouyinInstallActivity.class},
                {"toKS", FastInstallActivity.class}, {"toPDD", PddIndexActivity.class}, {"toBook", BookIndexActivity.class},
                {"shot", ShotIndex.class}, {"taobao", TaobaoIndexActivity.class}, {"toWxvideo", WXTaskIndexActivity.class},
                {"comment", CommentIndexActivity.class}, {"toLink", MyLinkActivity.class}, {"toPhone", Phone.class},
                {"toCapital", CapitalActivity.class}, {"toIDCard", IDCardActivity.class},
                {"toActiveCenter", ActionCenterActivity.class}, {"toDouyinHistory", DouyinHistoryListActivity.class},
                {"toFastHistory", FastHistoryListActivity.class}, {"toFastHistory1", FastHistoryListActivity.class},
                {"toHuoshanHistory", HuoshanHistoryListActivity.class}, {"toPDDHistory", PddHistoryListActivity.class},
                {"toShotHistory", ShotHistoryList.class}, {"toTaobaoHistory", TaobaoHistoryListActivity.class},
                {"toWXHistory", WXTaskHistoryActivity.class}};
        for (Object[] c : to) {
            callJs(js, (String) c[0]);
            // The method name is the assertion message, so a failure names the row that broke.
            assertEquals((String) c[0], ((Class<?>) c[1]).getName(), opened(a));
        }
        // Once both packages are installed, the same calls open the index screens instead, so the
        // screen depends on what is installed at call time.
        installApp("com.ss.android.ugc.aweme");
        installApp("com.smile.gifmaker");
        callJs(js, "toDouyin");
        assertEquals(DouyinIndexActivity.class.getName(), opened(a));
        callJs(js, "toKS");
        assertEquals(FastIndexActivity.class.getName(), opened(a));
        callJs(js, "toHS");
        Intent i = nextStarted(a);
        assertEquals(HuoshanIndex.class.getName(), i.getComponent().getClassName());
        // toHS opens HuoshanIndex with openAdvert set to true; the showAdv test starts the screen
        // with the same extra.
        assertTrue(i.getBooleanExtra("openAdvert", false));
        String[] tabs = {"toNews", "toStudent", "toPersonFragment"};
        // The three tab calls each reopen MainActivity with fragmentTag 1, 2 and 3 in that order;
        // a 0 here would mean the extra is missing.
        for (int t = 0; t < 3; t++) {
            callJs(js, tabs[t]);
            i = nextStarted(a);
            assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(t + 1, i.getIntExtra("fragmentTag", 0));
        }
        callJs(js, "toActiveDetail", "e7");
        assertEquals("e7", (i = nextStarted(a)).getStringExtra("tid"));
        assertEquals(ActionDetailActivity.class.getName(), i.getComponent().getClassName());
        callJs(js, "toKefu", "http://kf.app.example/chat");
        assertEquals("http://kf.app.example/chat", (i = nextStarted(a)).getStringExtra("kfurl"));
        assertEquals(Kefu.class.getName(), i.getComponent().getClassName());
        callJs(js, "openInBrowser", "http://h5.app.example/html/out.html");
        i = nextStarted(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertTrue(i.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("http://h5.app.example/html/out.html", i.getDataString());
        callJs(js, "openInWv", "http://h5.app.example/html/in.html");
        i = nextStarted(a);
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://h5.app.example/html/in.html", i.getStringExtra("url"));
        // openInWv always passes this fixed title rather than one supplied by the page.
        assertEquals("66联盟", i.getStringExtra("title"));
        // finish closes the page's own activity, not a newly started one.
        callJs(js, "finish");
        assertTrue(a.isFinishing());
    }

    @Test
    public void copyPutsTheTextOnTheClipboardWithAToastOrAnAlert() throws Exception {
        WebViewActivity a = page();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        callJs(js(a), "copy", "邀请码 A1");
        // The toast is posted to the main looper, so idle has to run before the toast and
        // clipboard are read. copy reports with a toast, while copy2 reports with an alert that
        // echoes the text in brackets.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("邀请码 A1", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        callJs(js(a), "copy2", "B2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("B2", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功！[B2]", alertYes());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewShowsTheImageScreenWideWithTheWatermarkAndATapClosesIt() throws Exception {
        WebViewActivity a = page();
        String url = image("upload/preview.png", 300, 150);
        // The same page previews the image twice, once without and once with the watermark flag.
        // Both times the 300-pixel-wide source must be shown 20 pixels narrower than the display.
        for (int water : new int[]{0, 1}) {
            callJs(js(a), "previewImg", url, water);
            Dialog d = ShadowDialog.getLatestDialog();
            ImageView iv = d.findViewById(R.id.dailog_image);
            // previewImg returns before the drawable is set, so the test waits for it.
            waitFor(() -> iv.getDrawable() != null);
            Bitmap bm = ((BitmapDrawable) iv.getDrawable()).getBitmap();
            assertEquals(a.getResources().getDisplayMetrics().widthPixels - 20, bm.getWidth());
            int red = 0; // the watermark: red text "示例图" over the top left of the black image
            // Counts pixels in the top-left quarter whose red channel exceeds 0x40 out of 0xFF.
            // The source is black with red 0 everywhere, so any count above zero means something
            // red was drawn; for example, a pixel 0xFFFF0000 masks to 0xFF0000, which is above
            // 0x400000.
            for (int x = 0; x < bm.getWidth() / 2; x++) for (int y = 0; y < bm.getHeight() / 2; y++) if ((bm.getPixel(x, y) & 0xFF0000) > 0x400000) red++;
            assertEquals(water == 1, red > 0);
            // A tap on the image must close the dialog; waiting for that means the second round
            // starts with no preview open.
            iv.performClick();
            waitFor(() -> !d.isShowing());
        }
    }

    @Test
    public void saveImgWritesTheImageToTheCameraFolderAndTellsTheGallery() throws Exception {
        WebViewActivity a = page();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // listFiles returns null for a missing folder, so the folder is created before the call to
        // keep the length check meaningful.
        camera.mkdirs(); // as on a phone
        callJs(js(a), "saveImg", image("upload/save.png", 30, 20));
        File[] saved = camera.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        // The last broadcast sent through the application must be the media scan for exactly the
        // file written, so the gallery indexes that file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved[0].getPath(), scan.getData().getPath());
        assertEquals("图片保存成功", alertYes());
    }

    @Test
    public void installedAppsAndOpeningAnAppByPackageOrScheme() throws Exception {
        WebViewActivity a = page();
        Object js = js(a);
        String pkg = "com.example.game";
        // isAppInstalled answers with the strings "0" and "1", not booleans.
        assertEquals("0", callJs(js, "isAppInstalled", pkg));
        callJs(js, "openByPackage", pkg);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您还没有安装该应用", ShadowToast.getTextOfLatestToast());
        // With the package absent, openByPackage shows a toast and starts nothing, so nextStarted
        // yields null.
        assertNull(nextStarted(a));
        installApp(pkg);
        // Installing the package is not enough to open it: openByPackage needs a launcher
        // activity, so this ResolveInfo registers pkg.Main for the MAIN/LAUNCHER intent limited to
        // that package.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), ri);
        assertEquals("1", callJs(js, "isAppInstalled", pkg));
        callJs(js, "openByPackage", pkg);
        Intent i = nextStarted(a);
        assertEquals(pkg + ".Main", i.getComponent().getClassName());
        // The other app's activity is started with FLAG_ACTIVITY_NEW_TASK, so it runs outside this
        // app's task.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        callJs(js, "openScheme", "game://open?level=3");
        i = nextStarted(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("game://open?level=3", i.getDataString());
    }

    @Test
    public void sharesToWeChatFriendsAndMoments() throws Exception {
        WebViewActivity a = page();
        // Without the com.tencent.mm package installed, share only shows a toast; after
        // installWeChat it sends the text to an activity of that package.
        callJs(js(a), "share", "来一起赚积分");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        installWeChat();
        callJs(js(a), "share", "来一起赚积分");
        Intent send = nextStarted(a);
        assertEquals("com.tencent.mm", send.getComponent().getPackageName());
        assertEquals("来一起赚积分", send.getStringExtra(Intent.EXTRA_TEXT));
        String img = image("upload/share.png", 200, 200);
        // Each row holds the bridge method, the expected start of the transaction id, the scene (0
        // for the plain methods, 1 for the PYQ ones) and the call's arguments.
        Object[][] calls = {{"shareText", "text", 0, new Object[]{"文字"}}, {"sharePYQText", "text", 1, new Object[]{"文字"}},
                {"shareImg", "img", 0, new Object[]{img}}, {"sharePYQImg", "img", 1, new Object[]{img}},
                {"shareCard", "webpage", 0, new Object[]{"标题", "内容", "http://h5.app.example/s.html", img}},
                {"sharePYQCard", "webpage", 1, new Object[]{"标题", "内容", "http://h5.app.example/s.html", img}}};
        for (Object[] c : calls) {
            callJs(js(a), (String) c[0], (Object[]) c[3]);
            Intent wx = wxSent();
            // The transaction id begins with the message kind (text, img or webpage), which shows
            // what kind of message was built.
            assertTrue((String) c[0], wx.getStringExtra("_wxapi_basereq_transaction").startsWith((String) c[1]));
            assertEquals((String) c[0], (int) c[2], wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            if (c[1].equals("text")) assertEquals("文字", wx.getStringExtra("_wxtextobject_text"));
            // Image and card shares must carry a non-empty thumbnail made from the uploaded image.
            if (!c[1].equals("text")) assertTrue((String) c[0], wx.getByteArrayExtra("_wxobject_thumbdata").length > 0);
            if (c[1].equals("webpage")) assertEquals("标题", wx.getStringExtra("_wxobject_title"));
        }
    }

    @Test
    public void alertRunsThePageCallbackOnYes() throws Exception {
        WebViewActivity a = page();
        Object js = js(a);
        // alert takes the message, the yes callback and the button label. The dialog is not
        // cancelable, so the callback can only run through the yes button.
        callJs(js, "alert", "领取成功", "done(1)", "好的");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("好的", NewsTest.text(d.getWindow().getDecorView(), R.id.yes));
        assertFalse(shadowOf(d).isCancelable());
        assertEquals("领取成功", alertYes());
        // The callback is evaluated through the main looper, so idle runs before evaluated is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("done(1)", evaluated(a));
        callJs(js, "alert", "好", "done");
        // A yes callback without parentheses is not run; an alert reports it instead.
        assertEquals("no ( ) in yesFunc", alertYes());
        // alert2 uses the platform AlertDialog rather than the app's own dialog, so it is read
        // through ShadowAlertDialog.
        callJs(js, "alert2", "系统提示");
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("系统提示", shadowOf(ad).getMessage().toString());
        assertTrue(ad.isShowing());
    }

    @Test
    public void confirmAndConfirmStyleRunTheYesOrNoCallback() throws Exception {
        WebViewActivity a = page();
        Object js = js(a);
        // confirm takes the message, the yes callback and the no callback; pressing no evaluates
        // the no callback.
        callJs(js, "confirm", "放弃任务？", "yes()", "no()");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("取消", NewsTest.text(d.getWindow().getDecorView(), R.id.no));
        d.findViewById(R.id.no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no()", evaluated(a));
        // confirmStyle takes the message, the yes callback, a null third argument, and the yes and
        // no labels; each ";" in the message becomes a line break.
        callJs(js, "confirmStyle", "第一行;第二行", "go(2)", null, "去做", "不了");
        d = ShadowDialog.getLatestDialog();
        assertEquals("不了", NewsTest.text(d.getWindow().getDecorView(), R.id.no));
        assertEquals("去做", NewsTest.text(d.getWindow().getDecorView(), R.id.yes));
        assertEquals("第一行\n第二行", alertYes());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("go(2)", evaluated(a));
        // An empty yes callback and a no callback without parentheses are each reported in an
        // alert instead of being run.
        callJs(js, "confirm", "x", "", "no()");
        assertEquals("yesFunc is null", alertYes());
        callJs(js, "confirm", "x", "yes()", "no");
        assertEquals("no ( ) in noFunc", alertYes());
    }

    @Test
    public void redirectUrlIsTheLocationTheShortLinkAnswers() throws Exception {
        WebViewActivity a = page();
        // The account makes the short link redirect to its profile. getRedirectUrl returns that
        // Location header, and null for a link without one.
        backend.douyin.account("MS4wLjAB_r1", "小雨");
        assertEquals("http://www.iesdouyin.example/share/user/MS4wLjAB_r1", callJs(js(a), "getRedirectUrl", "http://v.iesdouyin.example/v/MS4wLjAB_r1"));
        assertNull(callJs(js(a), "getRedirectUrl", "http://v.iesdouyin.example/v/none"));
    }

    @Test
    public void httpGetHandsTheAnswerToThePageCallback() throws Exception {
        User u = login();
        StringBuilder title = new StringBuilder("阅读文章：");
        for (int i = 0; i < 50; i++) title.append("春季养生小常识");
        // Each title is the 5-character prefix plus 50 copies of a 7-character phrase, 355
        // characters before the index, so the ten entries make a long answer.
        for (int i = 0; i < 10; i++) u.earn(title + "（" + i + "）", 100); // a long answer, as the ledger page reads it
        WebViewActivity a = page();
        // httpGet takes a path, a query and a callback. When the answer arrives, the callback is
        // wrapped in parentheses and called with JSON.parse of a quoted string literal.
        callJs(js(a), "httpGet", "v4/user/get_user_money_list", "id=0", "function(r){show(r)}");
        waitFor(() -> evaluated(a) != null);
        String call = evaluated(a);
        assertTrue(call.startsWith("(function(r){show(r)})(JSON.parse(\"")); // the answer as data, not as script
        // Cuts out the string literal between "JSON.parse(" (11 characters) and the trailing "))",
        // then JSONTokener unquotes it. For (f)(JSON.parse("{\"a\":1}")) the slice is "{\"a\":1}",
        // which becomes {"a":1}.
        String answer = (String) new org.json.JSONTokener(call.substring(call.indexOf("JSON.parse(") + 11, call.length() - 2)).nextValue();
        JSONArray list = new JSONObject(answer).getJSONObject("data").getJSONArray("list");
        assertEquals(10, list.length());
        // The list comes newest first, so the entry earned last, index 9, is at position 0.
        for (int i = 0; i < 10; i++) assertEquals(title + "（" + (9 - i) + "）", list.getJSONObject(i).getString("type_name"));
        assertEquals(u.uidCode, backend.lastParams.get("/v4/user/get_user_money_list").get("uid"));
        assertTrue(backend.secure.contains("/v4/user/get_user_money_list")); // the login went over https
    }

    @Test
    public void anAnswerThatNeverComesEndsAtTheTimeout() throws Exception {
        // The socket is bound but accept is never called. The OS still completes the handshake
        // into the backlog of 1, so doGet connects and then blocks reading until its timeout.
        try (java.net.ServerSocket stalled = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            String[] r = new String[1]; // a server that takes the connection and never answers
            Thread get = new Thread(() -> r[0] = com.pelsaro.and.liuliu.util.HttpUtil.doGet("http://127.0.0.1:" + stalled.getLocalPort() + "/v4/user/get_user", 1000));
            // As a daemon, a doGet that never returns cannot keep the JVM alive after the test.
            get.setDaemon(true);
            get.start();
            // join waits at most 10 s, ten times the 1000 ms timeout, before checking that the
            // thread ended.
            get.join(10000);
            assertFalse("still waiting for the answer", get.isAlive());
            // On a timeout doGet returns a JSON string with code "500" instead of throwing; r[0]
            // is the failure message, so the actual answer shows up.
            assertTrue(r[0], r[0].startsWith("{\"code\":\"500\""));
        }
    }

    @Test
    public void showAdvShowsTheBannerAfterTheFirstDelayAndHidesItAfterTheSecond() throws Exception {
        HuoshanIndex h = start(HuoshanIndex.class, new Intent().putExtra("openAdvert", true)); // as toHS opens it
        View wrap = h.findViewById(R.id.frameLayout_adv_wrap);
        // fromPage passes 500 and 1000 as the page would, so the number coercion applies to
        // showAdv's delay parameters.
        fromPage(bridge(h.findViewById(R.id.wv)), "showAdv", "huoshan", 500, 1000);
        // At 400 ms the first delay of 500 has not passed, so the banner is still hidden. After
        // 200 ms more (600 in all) it shows with one ad view, and after another 1000 ms the second
        // delay has passed and it hides again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        settle();
        assertEquals(View.GONE, wrap.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(() -> wrap.getVisibility() == View.VISIBLE);
        assertEquals(1, ((FrameLayout) h.findViewById(R.id.frameLayout_adv)).getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitFor(() -> wrap.getVisibility() == View.GONE);
    }
}
