/*
 * Shared helpers for the Douyin tests. page() reads a server endpoint with the user's uid and
 * login token the way the pages do. js() invokes a bridge method and then idles the main looper.
 * douyinUser() and take() prepare a logged-in user with a bound account and a taken task.
 * douyinUser() stores the user in the field u, so tests that read u must call it first.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.activity.HallTestBase;
import com.pelsaro.and.liuliu.util.Cfg;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Douyin.Account;
import backend.User;

import static org.robolectric.Shadows.shadowOf;

/** What the Douyin tests share: the page's server reads and bridge calls, a user with a bound Douyin account. */
public abstract class DouyinTestBase extends HallTestBase {

    /**
     * Package name the tests install and check started intents against.
     */
    static final String DY = "com.ss.android.ugc.aweme";

    /** What a Douyin page reads from the server with this user's login (the data part). */
    static JSONObject page(User u, String path) throws Exception {
        // The query joiner depends on the path: "/v4/douyin2/start_douyin_task?tid=5001" gets
        // "&uid=...", a bare path gets "?uid=...". Only the response's data object is returned,
        // and a body without one throws JSONException.
        try (InputStream in = new URL(Cfg.url(path) + (path.contains("?") ? "&" : "?")
                + "uid=" + u.uidCode + "&login_token=" + u.loginToken).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    /** Calls a bridge method as the page does, on the WebView's bridge thread (a thread with its own looper). */
    Object js(View wv, String name, Object... args) throws Exception {
        return js(true, wv, name, args);
    }

    /** As js(wv, name, args); idle: then let the main thread run what the call posted to it. */
    Object js(boolean idle, View wv, String name, Object... args) throws Exception {
        Object out = callJs(bridge(wv), name, args);
        // Idling runs what the bridge posted to the main thread, such as starting an activity or
        // evaluating JavaScript back into the page, so assertions right after see it; passing
        // false leaves it queued.
        if (idle) shadowOf(Looper.getMainLooper()).idle();
        return out;
    }

    /**
     * The most recent script evaluated in the WebView, which is how the tests read the callbacks
     * the screens send back to the page.
     */
    static String lastJs(View wv) {
        return shadowOf((WebView) wv).getLastEvaluatedJavascript();
    }

    /**
     * Null until douyinUser() runs, so take(u, ...) and page(u, ...) need that call first.
     */
    protected User u;

    /** A logged-in user whose Douyin account is bound (as after the Douyin sign-in). */
    Account douyinUser() throws Exception {
        u = login();
        // The secUid is built from the uid, so each user gets its own account.
        Account a = backend.douyin.account("sec-" + u.uid, "晨风 & 小雨");
        backend.douyin.bound.put(u.uid, a.secUid);
        return a;
    }

    /** Takes a task as the home page does and hands it on as go() does. */
    static Intent take(User u, String tid) throws Exception {
        // start_douyin_task both takes the task at the server and returns its data, which becomes
        // the task extra as JSON text.
        return new Intent().putExtra("task", page(u, "/v4/douyin2/start_douyin_task?tid=" + tid).toString());
    }
}
