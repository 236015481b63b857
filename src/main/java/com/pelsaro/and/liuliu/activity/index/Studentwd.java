/*
 * Shows the apprentice-reward web page inside a WebView. Links on the page's own host stay in the
 * WebView; links to any other host go to an external app through `ACTION_VIEW`. The page can call
 * `money()` through the `register_js` bridge to open the `MoneyItem` screen. A button closes this
 * screen.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

/**
 * 收徒奖励
 */
public class Studentwd extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_studentwd);
        setActionBarTitle("收徒奖励");

        findViewById(R.id.to_student).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this activity returns to whichever screen opened it, such as `Student`.
                finish();
            }
        });
        WebView wv = (WebView) findViewById(R.id.wv);

        // The `ts` parameter carries the current time, so every open requests a new URL.
        String url = LoginInfo.getUrl(getActivity(), api("/studentwd.html"), "ts=" + System.currentTimeMillis());
        // Read once from the start URL; every later link is compared to this host.
        final String pageHost = Uri.parse(url).getHost();

        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebChromeClient(new WebChromeClient());
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String targetHost = Uri.parse(url).getHost();
                // Hosts are compared case-insensitively. A link with no host, or a start URL with
                // no host, fails this check and is handed to an external app.
                if (pageHost != null && pageHost.equalsIgnoreCase(targetHost)) {
                    view.loadUrl(url);
                    return true; // 设置点击超链接由自己处理，否则将调用系统浏览器
                }
                try {
                    // If no app can open the link, the exception is logged and the click does
                    // nothing. Returning true in both branches means the WebView itself never
                    // follows an off-host link.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
            @JavascriptInterface
            public void money(){
                // Called from the page's script; it opens the money screen on top of this one.
                Intent intent  = new Intent(Studentwd.this.getActivity(), MoneyItem.class);
                Studentwd.this.startActivity(intent);

            }
        }, "register_js");


    }

}
