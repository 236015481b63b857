/*
 * Shows the earnings log page in a WebView titled 收益明细. The page is loaded with login parameters
 * and a millisecond ts value, and a RegisterJs bridge is registered for page script under the name
 * register_js.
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

public class NewsPointsLogActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_points_log);

        final WebView wv = (WebView) findViewById(R.id.wv_news_points_log);
        AppUtil.setWebview(wv);

        setActionBarTitle("收益明细");
        // A fresh ts value is added on every launch, so the URL is never the same twice.
        String url = LoginInfo.getUrl(NewsPointsLogActivity.this, "https://h5.newsapp.example/html/user/points_log.html", "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(this, wv) {
            @JavascriptInterface
            public void toAudit() {

            }
        }, "register_js");

    }
}
