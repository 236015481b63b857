/*
 * Prepares a WebView to show ads: it enables JavaScript and installs an AdWebViewClient that
 * carries the ad properties, the action handler and the caller's own client.
 */
package com.cylanix.wnads;

import app.bridge.AdBridge;
import app.util.AdWebViewClient;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WNAds {

    private void initWv(WebView wv, AdsProperties props, WebViewClient wvc, WNAdsActionHandler wnach) {
        if (null == wv) return;
        WebSettings ws = wv.getSettings();
        ws.setJavaScriptEnabled(true);
        // The AdBridge JavaScript interface is registered only on API 17 and 18, under the name
        // returned by cc.aa.
        if (Build.VERSION.SDK_INT >= 17 && Build.VERSION.SDK_INT < 19) wv.addJavascriptInterface(new AdBridge(wv, props, wnach), cc.aa());
        wv.setWebViewClient(new AdWebViewClient(props, wnach, wvc));
    }

    public void inflateAds(WebView wv, AdsProperties props, WebViewClient wvc, WNAdsActionHandler wnach) {
        if (null == wv) return;
        initWv(wv, props, wvc, wnach);
    }
}
