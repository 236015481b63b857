/*
 * Drives the login flows end to end against the test backend. WeChat login goes through an
 * installed WeChat package and a WXEntryActivity fed a response, while SMS and account login go
 * through the pages' register_js bridges. The tests also cover phone binding, push and IM sign-in,
 * logout from two places, and a refused token. Helpers read started intents to tell which screen
 * opened, answer runtime permission requests by replying to the platform's request intent, and
 * replay the return from WeChat so the login screen exchanges the code. Each test then checks the
 * stored login and what the main screen shows.
 */
package com.pelsaro.and.liuliu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelsaro.and.liuliu.activity.common.AppAgreement;
import com.pelsaro.and.liuliu.activity.common.AppPolicy;
import com.pelsaro.and.liuliu.activity.index.AutoReadLoginActivity;
import com.pelsaro.and.liuliu.activity.index.Kefu;
import com.pelsaro.and.liuliu.activity.index.LoginActivity;
import com.pelsaro.and.liuliu.activity.index.Phone;
import com.pelsaro.and.liuliu.activity.index.PhoneCodeActivity;
import com.pelsaro.and.liuliu.activity.index.PhoneLoginActivity;
import com.pelsaro.and.liuliu.activity.index.SettingActivity;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.wxapi.WXEntryActivity;
import com.syvalio.api.NIMApi;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import backend.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in (WeChat, SMS, account), bind a phone, log out, session expiry. */
public class LoginTest extends AppTestBase {

    /** The last screen a started (permission requests aside), or null. */
    private static Intent last(Activity a) {
        // Drains every intent the activity started and keeps the last one that has a component.
        // Permission request intents carry only an action, so they are skipped. Because the queue
        // is drained, a second call returns null until something new starts.
        Intent i, last = null;
        while ((i = nextStarted(a)) != null) if (i.getComponent() != null) last = i;
        return last;
    }

    private static String opened(Activity a) {
        Intent last = last(a);
        // Null when nothing with a component was started.
        return last == null ? null : last.getComponent().getClassName();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * settle after start lets the main screen's startup requests come back before the test
     * inspects it.
     */
    private MainActivity main(Intent i) {
        MainActivity m = start(MainActivity.class, i);
        settle();
        return m;
    }

    /** The user answers the permission request the screen has open (as the system's dialog answers it). */
    private static void answer(Activity a, boolean allow) {
        // Keeps the last permission request intent. If the screen never asked, req stays null and
        // the next line throws, so the screen must have asked first.
        Intent req = null, i;
        while ((i = nextStarted(a)) != null) if (REQUEST.equals(i.getAction())) req = i;
        String[] names = req.getStringArrayExtra(NAMES);
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        int[] results = new int[names.length];
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, and every permission gets the same
        // answer.
        java.util.Arrays.fill(results, allow ? 0 : -1);
        // Delivered as an activity result with the names and results extras, which is the form the
        // platform uses to answer requestPermissions, so the activity's permission callback runs.
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra(NAMES, names).putExtra(RESULTS, results));
    }

    private static final String REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS",
            NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /** The auth request the WeChat SDK sent to the WeChat app, or null. */
    private static Intent weChatAsked() {
        // Consumes one intent from the application's queue. Anything not aimed at the
        // com.tencent.mm package counts as no request.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i != null && i.getComponent() != null && "com.tencent.mm".equals(i.getComponent().getPackageName()) ? i : null;
    }

    /** WeChat answers the auth request with this code, through the app's handler as the SDK calls it. */
    private static void weChatAnswers(String code) {
        // onResp runs after create but before start. The activity must then finish itself once it
        // is started and resumed.
        ActivityController<WXEntryActivity> c = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).create();
        SendAuth.Resp r = new SendAuth.Resp();
        // errCode 0 is success, and the code is what the backend maps to an account.
        r.errCode = 0;
        r.code = code;
        c.get().onResp(r);
        c.start().resume();
        assertTrue(c.get().isFinishing());
    }

    /** The user comes back from WeChat to the login screen, which exchanges the code (its thread starts 100 ms later). */
    private static void backToLogin(ActivityController<?> c) {
        // Pausing and resuming mimics the user returning from WeChat, which makes the login screen
        // begin the exchange. The 100 ms idle covers its delayed start.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    private static String url(Activity a, int webView) {
        // The last URL the shadow recorded being loaded into that WebView.
        return shadowOf(a.<WebView>findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void goToLoginOpensLoginScreenWithAgreementAndPolicy() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // goToLogin works from any activity. It starts PhoneLoginActivity, whose page is loaded
        // with flag=0.
        AppUtil.goToLogin(host);
        Intent i = nextStarted(host);
        assertEquals(PhoneLoginActivity.class.getName(), i.getComponent().getClassName());
        PhoneLoginActivity p = start(PhoneLoginActivity.class, i);
        assertTrue(url(p, R.id.webview_phone_login).contains("phone_login.html?flag=0"));
        Object js = bridge(p.findViewById(R.id.webview_phone_login));
        // opened drains the queue after each call, so the policy check sees only what toPolicy
        // started.
        callJs(js, "toAgreement");
        assertEquals(AppAgreement.class.getName(), opened(p));
        callJs(js, "toPolicy");
        assertEquals(AppPolicy.class.getName(), opened(p));
    }

    @Test
    public void weChatLoginOfAnAccountWithAPhoneLogsInAndHomeShowsUid() throws Exception {
        installWeChat();
        User u = backend.newUser("13900000001");
        // The key is the exact code weChatAnswers sends below, so the backend resolves that code
        // to this existing user, who already has a phone.
        backend.account.wechat.put("wx" + u.uid, u); // a WeChat account already bound to a phone
        MainActivity m = main(new Intent());
        // Tapping the index tab while logged out starts the login screen, which last(m) picks up.
        m.findViewById(R.id.navigation_index).performClick();
        ActivityController<PhoneLoginActivity> c = Robolectric.buildActivity(PhoneLoginActivity.class, last(m)).setup();
        PhoneLoginActivity p = c.get();
        answer(p, false); // the screen asks on opening; the user declines
        assertEquals("请开启存储权限", ShadowToast.getTextOfLatestToast());
        callJs(bridge(p.findViewById(R.id.webview_phone_login)), "login");
        answer(p, true); // WeChat login asks again
        Intent ask = weChatAsked();
        // The SDK put the requested scope into the intent it sent to the WeChat package, so this
        // checks that the app asked for user info.
        assertEquals("snsapi_userinfo", ask.getStringExtra("_wxapi_sendauth_req_scope"));

        weChatAnswers("wx" + u.uid);
        backToLogin(c);
        // The code exchange runs off the main thread, so waitFor pumps the looper until the login
        // screen finishes.
        waitFor(p::isFinishing);
        assertEquals(u.uid, LoginInfo.getUid(p));
        // One more idle lets the main screen apply the new login before its subtitle and page URL
        // are read.
        idle();
        assertEquals("ID: " + u.uid, m.getSupportActionBar().getSubtitle());
        // The reloaded page carries uidCode, not uid, in its query.
        assertTrue(url(m, R.id.wv).contains("uid=" + u.uidCode));
    }

    @Test
    public void weChatAccountWithoutPhoneReopensLoginWithFlagAndBadCodeOnlyClosesDialog() throws Exception {
        // One random code serves both rounds, so the second round meets the account that the first
        // round left in backend.account.wechat.
        String code = "wx" + UUID.randomUUID().toString().replace("-", "");
        for (int flag = 2; flag <= 3; flag++) { // 2: first sign-in of this WeChat account, 3: a later one
            ActivityController<PhoneLoginActivity> c = Robolectric.buildActivity(PhoneLoginActivity.class, new Intent()).setup();
            weChatAnswers(code);
            backToLogin(c);
            waitFor(c.get()::isFinishing);
            Intent again = last(c.get());
            // The login screen finishes and reopens itself with the flag: 2 in the first round, 3
            // in the second.
            assertEquals(flag, again.getIntExtra("flag", 0));
            PhoneLoginActivity p = start(PhoneLoginActivity.class, again);
            User u = backend.account.wechat.get(code);
            // The reopened page carries the flag, the account's uidCode with a wx prefix and its
            // nickname, and no login has been stored yet.
            assertTrue(url(p, R.id.webview_phone_login).contains("flag=" + flag + "&str=wx" + u.uidCode + "&nick_name=" + u.nickname));
            assertFalse(LoginInfo.isLogin(p));
        }

        ActivityController<PhoneLoginActivity> c = Robolectric.buildActivity(PhoneLoginActivity.class, new Intent()).setup();
        // A code the backend rejects. The screen only closes its dialog, stays open, starts
        // nothing and stores no login.
        weChatAnswers("expired.code");
        backToLogin(c);
        // A dialog must have been shown during the exchange; the test waits until it is no longer
        // showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(c.get().isFinishing());
        assertNull(opened(c.get()));
        assertFalse(LoginInfo.isLogin(c.get()));
    }

    @Test
    public void smsLoginFinishedByThePhoneCodePage() throws Exception {
        PhoneLoginActivity p = start(PhoneLoginActivity.class, new Intent());
        // toPhoneCode hands the number on to PhoneCodeActivity and finishes the login screen.
        callJs(bridge(p.findViewById(R.id.webview_phone_login)), "toPhoneCode", "13900000002");
        Intent i = last(p);
        assertTrue(p.isFinishing());
        PhoneCodeActivity pc = start(PhoneCodeActivity.class, i);
        assertTrue(url(pc, R.id.webview_phone_code).startsWith("https://")); // the page comes over https
        Object js = bridge(pc.findViewById(R.id.webview_phone_code));
        // getPhone gives the page back the number that arrived as the phone extra.
        assertEquals("13900000002", callJs(js, "getPhone"));
        java.lang.reflect.Method toLogin = js.getClass().getMethod("toLogin", String.class, String.class, String.class, String.class);
        toLogin.setAccessible(true);
        toLogin.invoke(js, null, null, null, "验证码错误"); // (an alert needs a looper thread, as the page's bridge thread is)
        // The failure text becomes the alert's message.
        assertEquals("验证码错误", alertYes());
        User u = backend.newUser("13900000002");
        // The success path goes through callJs this time. The app finishes the page and saves
        // uid_code through SPUtil.
        callJs(js, "toLogin", u.uid, u.uidCode, u.loginToken, "");
        assertTrue(pc.isFinishing());
        assertEquals(u.uidCode, SPUtil.read(pc, "uid_code"));
    }

    @Test
    public void accountLoginPageLogsInAndOpensKefuAgreementPolicy() throws Exception {
        PhoneLoginActivity p = start(PhoneLoginActivity.class, new Intent());
        // phoneLogin moves on to the account login screen.
        callJs(bridge(p.findViewById(R.id.webview_phone_login)), "phoneLogin");
        LoginActivity l = start(LoginActivity.class, last(p));
        Object js = bridge(l.findViewById(R.id.login_webview));
        // toKeFu passes the URL to Kefu unchanged, as the kfurl extra.
        callJs(js, "toKeFu", "http://h5.app.example/kefu.html");
        Intent kefu = nextStarted(l);
        assertEquals(Kefu.class.getName(), kefu.getComponent().getClassName());
        assertEquals("http://h5.app.example/kefu.html", kefu.getStringExtra("kfurl"));
        callJs(js, "toAgreement");
        assertEquals(AppAgreement.class.getName(), opened(l));
        callJs(js, "toPolicy");
        assertEquals(AppPolicy.class.getName(), opened(l));
        User u = backend.newUser("13900000003");
        callJs(js, "toLogin", u.uid, u.uidCode, u.loginToken, "");
        // After account login the screen opens MainActivity itself and finishes.
        assertEquals(MainActivity.class.getName(), opened(l));
        assertTrue(l.isFinishing());
        assertEquals(u.uid, LoginInfo.getUid(l));
    }

    @Test
    public void autoReadLoginScreenLogsInWithWeChat() throws Exception {
        installWeChat();
        ActivityController<AutoReadLoginActivity> c = Robolectric.buildActivity(AutoReadLoginActivity.class, new Intent()).setup();
        AutoReadLoginActivity a = c.get();
        a.findViewById(R.id.tv_wechat_login).performClick();
        answer(a, true);
        assertNull(weChatAsked()); // this screen asks again only on the next tap
        a.findViewById(R.id.tv_wechat_login).performClick();
        assertTrue(weChatAsked() != null);
        // nanoTime makes the code unique, so it matches no earlier account.
        String code = "auto" + System.nanoTime();
        weChatAnswers(code);
        backToLogin(c);
        waitFor(a::isFinishing);
        // The stored uid is that of the account the backend now holds for this code.
        assertEquals(backend.account.wechat.get(code).uid, LoginInfo.getUid(a));
    }

    @Test
    public void bindPhoneWithTheSmsCode() throws Exception {
        User u = login();
        Phone p = start(Phone.class, new Intent());
        EditText phone = p.findViewById(R.id.i_phone_phone), code = p.findViewById(R.id.i_phone_code);
        // Seven digits are rejected with an alert.
        phone.setText("1390000");
        p.findViewById(R.id.i_phone_btn_code).performClick();
        assertEquals("请输入有效的手机号", alertYes());

        // Dashes are stripped, so the backend records the code under 13912345678.
        phone.setText("139-1234-5678");
        p.findViewById(R.id.i_phone_btn_code).performClick();
        settle();
        assertEquals("验证码已发送", alertYes());
        String sent = backend.account.smsCodes.get("13912345678");
        // Picks a code that is certain to differ from the one sent.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        p.findViewById(R.id.i_phone_btn_bind).performClick();
        settle();
        assertEquals("验证码错误", alertYes());

        p = start(Phone.class, new Intent()); // (the form takes one try per 5 s)
        ((EditText) p.findViewById(R.id.i_phone_phone)).setText("13912345678");
        ((EditText) p.findViewById(R.id.i_phone_code)).setText(sent);
        p.findViewById(R.id.i_phone_btn_bind).performClick();
        waitFor(p::isFinishing);
        assertEquals("手机号绑定成功", ShadowToast.getTextOfLatestToast());
        // A successful bind changes the phone on the backend's User object that the test holds.
        assertEquals("13912345678", u.phone);
    }

    @Test
    public void mainScreenBindsPushAndSignsInToNim() throws Exception {
        User u = login();
        MainActivity m = main(new Intent());
        // NIM sign-in completes in the background after the main screen starts, and the account
        // and token must be the pair the backend issued for this uid.
        waitFor(() -> NIMApi.getInstance(m).isLogin());
        assertEquals(backend.account.nim.get(u.uid)[0], NIMApi.getInstance(m).getAccount());
        assertEquals(backend.account.nim.get(u.uid)[1], NIMApi.getInstance(m).getToken());
        assertTrue(backend.account.pushBound.contains(u.uid));
        // 1 is the stored marker that push was bound.
        assertEquals(1, SPUtil.getIsBindPush(m));
    }

    /** Logged out: no login, no IM session, the main screen on the tasks tab with the page reloaded logged out. */
    private static void assertLoggedOut(MainActivity m, Activity from) {
        // Idles first, so the logout's posted work reaches the main screen before the checks run.
        idle();
        assertFalse(LoginInfo.isLogin(m));
        assertFalse(NIMApi.getInstance(m).isLogin());
        // The login screen is started from the screen where the logout began.
        assertEquals(PhoneLoginActivity.class.getName(), opened(from));
        assertEquals(R.id.navigation_tasks, ((BottomNavigationView) m.findViewById(R.id.navigation)).getSelectedItemId());
        assertFalse(url(m, R.id.wv).contains("uid="));
        assertNull(m.getSupportActionBar().getSubtitle());
    }

    @Test
    public void logoutFromMineTabSettings() throws Exception {
        login();
        // fragmentTag 3 opens the main screen on the mine tab, where the settings entry is.
        MainActivity m = main(new Intent().putExtra("fragmentTag", 3));
        waitFor(() -> NIMApi.getInstance(m).isLogin());
        m.findViewById(R.id.ll_mine_setting).performClick();
        SettingActivity s = start(SettingActivity.class, last(m));
        s.findViewById(R.id.user_index_logout).performClick();
        // Confirming the alert logs out and closes the settings screen.
        assertEquals("确定退出登录？", alertYes());
        assertTrue(s.isFinishing());
        assertLoggedOut(m, s);
    }

    @Test
    public void logoutFromThePageBridge() throws Exception {
        login();
        MainActivity m = main(new Intent());
        waitFor(() -> NIMApi.getInstance(m).isLogin());
        // The page's loginout call logs out from the main screen itself, so the main screen is the
        // one that starts the login screen.
        callJs(bridge(m.findViewById(R.id.wv)), "loginout");
        assertLoggedOut(m, m);
    }

    @Test
    public void refusedTokenOnMineTabLogsOutAndExits() throws Exception {
        User u = login();
        MainActivity m = main(new Intent());
        u.loginToken = UUID.randomUUID().toString(); // signed in elsewhere: the old token is refused
        // Opening the mine tab sends a request with the old token. The refusal clears the login,
        // shows this alert and starts ExitActivity.
        m.findViewById(R.id.navigation_index).performClick();
        settle();
        assertFalse(LoginInfo.isLogin(m));
        assertEquals("登录已过期，请重新登录", alertYes());
        Intent exit = last(m);
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        // ExitActivity finishes itself as early as onCreate.
        assertTrue(Robolectric.buildActivity(ExitActivity.class, exit).create().get().isFinishing());
    }
}
