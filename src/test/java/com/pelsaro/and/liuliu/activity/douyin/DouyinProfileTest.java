/*
 * Tests the Douyin profile-link screens, all driven through their WebView bridges with js. The
 * list opens the add and change screens and reloads. The add and change screens take a pasted
 * share text, load the share URL in a hidden WebView, receive that page's html through its
 * local_obj interface and hand a base64 copy to a page callback. A link whose page is not a
 * profile ends with an error dialog.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import backend.Douyin;
import backend.Douyin.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The user's Douyin profile links: list, add, choose one to change, change. */
public class DouyinProfileTest extends DouyinTestBase {

    /** The hidden WebView has loaded the profile page; its script hands the page's html to local_obj. */
    static void hiddenPageLoaded(WebView hidden, String html) throws Exception {
        // First reports the page as finished, then delivers the html through showSource. The
        // activity must have registered a "local_obj" interface on the hidden view, otherwise
        // local is null.
        shadowOf(hidden).getWebViewClient().onPageFinished(hidden, shadowOf(hidden).getLastLoadedUrl());
        Object local = shadowOf(hidden).getJavascriptInterface("local_obj");
        java.lang.reflect.Method m = local.getClass().getMethod("showSource", String.class);
        // Needed when the interface object's class is not public.
        m.setAccessible(true);
        m.invoke(local, html);
    }

    @Test
    public void listOpensAddAndChangeAndReloadsWhenShownAgain() throws Exception {
        login();
        ActivityController<DouyinPersonShowActivity> c = Robolectric.buildActivity(DouyinPersonShowActivity.class, new Intent()).setup();
        WebView wv = c.get().findViewById(R.id.douyin_person_show_webview);
        js(wv, "toAdd");
        started(c.get(), DouyinPersonSubmitActivity.class);
        js(wv, "toChange");
        started(c.get(), DouyinPersonChangeListActivity.class);
        js(wv, "reload");
        // Resuming reloads as well, so the page's reload call plus one resume give two reloads.
        c.pause().resume();
        assertEquals(2, shadowOf(wv).getReloadInvocations());
    }

    @Test
    public void addChecksThePastedLinkAndHandsTheProfileToThePage() throws Exception {
        Account dy = douyinUser();
        DouyinPersonSubmitActivity a = start(DouyinPersonSubmitActivity.class, new Intent());
        WebView wv = a.findViewById(R.id.wv);
        WebView hidden = a.findViewById(R.id.webview);
        String text = "长按复制此条消息，打开爆音看看 " + Douyin.shareUrl(dy.secUid) + " 复制链接";
        // getLink returns just the share URL found inside the surrounding pasted text.
        assertEquals(Douyin.shareUrl(dy.secUid), js(wv, "getLink", text));
        // Stored Douyin data is set beforehand because the save must clear it, which the last
        // assert checks.
        SPUtil.setThirdAppDataDouyin2(a, new JSONObject().put("day", "20250101"));
        js(wv, "getHtmlLink", text, "saveLink", "的爆音");
        // The loading dialog is captured before settling so that its dismissal can be checked
        // afterwards.
        Dialog loading = ShadowDialog.getLatestDialog();
        settle();
        assertEquals(Douyin.shareUrl(dy.secUid), shadowOf(hidden).getLastLoadedUrl());
        hiddenPageLoaded(hidden, "<head></head><body><div class=\"user-info\"><p>晨风的爆音</p></div></body>");
        settle();
        // The last script has the form "(saveLink)(<json>)"; the regex keeps only the JSON. Its
        // html field is base64 of the user-info div alone, without the page's head or body tags.
        String b64 = new JSONObject(lastJs(wv).replaceAll("^\\(saveLink\\)\\((.*)\\)$", "$1")).getString("html");
        assertEquals("<div class=\"user-info\"><p>晨风的爆音</p></div>", new String(Base64.decode(b64, 0), StandardCharsets.UTF_8));
        assertFalse(loading.isShowing());
        assertNull(SPUtil.getThirdAppDataDouyin2(a));
    }

    @Test
    public void changeListReloadsOnTheMainThreadAndOpensTheChosenLink() throws Exception {
        login();
        DouyinPersonChangeListActivity a = start(DouyinPersonChangeListActivity.class, new Intent());
        WebView wv = a.findViewById(R.id.wv);
        js(false, wv, "reload"); // the page's call on the bridge thread reaches the WebView on the main thread
        // The reload count stays 0 until the main looper runs, which shows the reload is posted
        // rather than done on the calling thread.
        assertEquals(0, shadowOf(wv).getReloadInvocations());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(wv).getReloadInvocations());
        // The two arguments come back as the "id" and "duid" extras of the change screen.
        js(wv, "toChange", "12", "sec-9");
        Intent i = started(a, DouyinPersonChangeActivity.class);
        assertEquals("12", i.getStringExtra("id"));
        assertEquals("sec-9", i.getStringExtra("duid"));
    }

    @Test
    public void changeGivesThePageItsLinkAndRejectsAPageThatIsNoProfile() throws Exception {
        login();
        DouyinPersonChangeActivity a = start(DouyinPersonChangeActivity.class, new Intent().putExtra("id", "12").putExtra("duid", "sec-9"));
        WebView wv = a.findViewById(R.id.douyin_person_change);
        assertEquals("12", js(wv, "getId"));
        assertEquals("sec-9", js(wv, "getDuid"));
        js(wv, "getHtmlLink", "看看 " + Douyin.shareUrl("nobody") + " 吧", "saveLink", "的爆音");
        Dialog loading = ShadowDialog.getLatestDialog();
        settle();
        assertEquals("请输入正确的个人中心链接", alertText());
        assertFalse(loading.isShowing());
        // For this link the hidden WebView never loads anything, yet the loading dialog is still
        // dismissed.
        assertNull(shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
