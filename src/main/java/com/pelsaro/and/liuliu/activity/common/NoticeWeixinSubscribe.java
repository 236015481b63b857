/*
 * Opens the subscribe page from the API host in a WebView with JavaScript on and network images
 * allowed, plus mixed HTTP and HTTPS content from API 21. It then exposes a plain RegisterJs
 * bridge to the page as register_js.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class NoticeWeixinSubscribe extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_notice_weixin_subscribe);

        WebView webView = findViewById(R.id.wv);
        webView.getSettings().setJavaScriptEnabled(true);
        // Settings failures are only logged so the page still loads; setMixedContentMode exists
        // only from API 21, hence the version check.
        try {
            webView.getSettings().setBlockNetworkImage(false);
            if (Build.VERSION.SDK_INT >= 21) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.setWebChromeClient(new WebChromeClient());
        // The ts value changes on every open, so each load requests a distinct URL.
        String url = LoginInfo.getUrl(getActivity(), api("/66readapp_subscribe.html"), "ts=" + System.currentTimeMillis());
        webView.loadUrl(url);
        webView.addJavascriptInterface(new RegisterJs(getActivity(), webView), "register_js");
    }
}
