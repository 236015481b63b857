/*
 * Shows the asset centre as a web page inside the screen's WebView. The view is prepared with
 * AppUtil.setWebview before anything loads. The page address comes from LoginInfo.getUrl with the
 * current time as a ts parameter, so each opening requests a new address. The page's scripts reach
 * the app through a RegisterJs bridge under the name register_js.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.os.Bundle;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.H5;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

/**
 * 资产中心
 */
public class CapitalActivity extends BaseActivity {
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle("资产中心");
        setContentView(R.layout.activity_capital);

        wv = findViewById(R.id.capital_webview);
        AppUtil.setWebview(wv);
        // The ts value changes on every call, so a cached copy of an earlier page is not reused.
        String url = LoginInfo.getUrl(this, H5.user_capital, "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(this, wv), "register_js");
    }
}
