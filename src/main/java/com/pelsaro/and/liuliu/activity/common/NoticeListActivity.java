/*
 * Hosts the HTML site-message list in a WebView. The page URL gets the login parameters from
 * LoginInfo.getUrl plus a ts query holding the current time in milliseconds, and a RegisterJs
 * bridge is exposed to the page as register_js.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class NoticeListActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        webView = findViewById(R.id.webview_notice_list);
        AppUtil.setWebview(webView);
        setActionBarTitle("站内信");

        String url = LoginInfo.getUrl(this, "https://h5.notice.example/html/user/notice_list.html", "ts=" + System.currentTimeMillis());
        webView.loadUrl(url);
        webView.addJavascriptInterface(new RegisterJs(this, webView) {
            // Lets the page call toAudit through the bridge without any effect.
            @JavascriptInterface
            public void toAudit() {
            }
        }, "register_js");
    }
}
