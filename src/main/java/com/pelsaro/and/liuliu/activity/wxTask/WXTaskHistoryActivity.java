/*
 * Shows the web page of past WeChat task records: onCreate sets the layout, applies the shared
 * AppUtil WebView setup, loads the history page and exposes a plain RegisterJs bridge to it as
 * register_js.
 */
package com.pelsaro.and.liuliu.activity.wxTask;

import android.os.Bundle;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class WXTaskHistoryActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxtask_history);
        webView = findViewById(R.id.wv);

        AppUtil.setWebview(webView);

        // The ts value changes on every open, so the URL differs each time and a cached copy of
        // the page is not reused.
        String url = LoginInfo.getUrl(this, "https://h5.example/html/wxtask/wx_history.html", "ts=" + System.currentTimeMillis());
        webView.loadUrl(url);

        webView.addJavascriptInterface(new RegisterJs(this, webView) {

        }, "register_js");

    }

}
