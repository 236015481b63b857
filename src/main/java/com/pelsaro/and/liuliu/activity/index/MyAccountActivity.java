/*
 * Shows the user's account page in a WebView with a banner ad added through WNAds. Link taps go to
 * AppUtil.openOtherSite or load in the same WebView, and the page can open CapitalActivity through
 * the register_js bridge.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cylanix.wnads.AdsProperties;
import com.cylanix.wnads.WNAds;
import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class MyAccountActivity extends BaseActivity {
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setActionBarTitle("我的账户");
        setContentView(R.layout.activity_my_account);
        this.wv = (WebView) findViewById(R.id.account_webview);
        AppUtil.setWebview(this.wv);

        // The ts parameter holds the current time, so each opening requests a distinct URL.
        final String url = LoginInfo.getUrl(
                MyAccountActivity.this
                , "https://h5.webapp.example/html/user/account.html"
                , "ts=" + System.currentTimeMillis()
        );

        new WNAds().inflateAds(wv,
                new AdsProperties(AdsProperties.GDT, "")
                        .width(getResources().getDisplayMetrics().widthPixels - 60)
                        .height(300)
                        .adsId("YOUR_AD_ID")
                        .platform(AdsProperties.CSJ)
                        .type(AdsProperties.TYPE_BANNER)
                        .delay(500L), new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String link) {
                        if (!AppUtil.openOtherSite(MyAccountActivity.this, url, link)) view.loadUrl(link);
                        return true;
                    }
                }, null);
        wv.loadUrl(url);
        this.wv.addJavascriptInterface(new RegisterJs(this, this.wv) {
            @JavascriptInterface
            public void toWd() {
                MyAccountActivity.this.startActivity(new Intent(MyAccountActivity.this, CapitalActivity.class));
            }
        }, "register_js");
    }
}
