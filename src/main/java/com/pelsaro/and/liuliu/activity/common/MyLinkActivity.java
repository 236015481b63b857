/*
 * Shows the user's link page in a WebView and lets that page open native screens. The page URL is
 * built through LoginInfo.getUrl. A RegisterJs subclass is then exposed to the page's script as
 * register_js, adding four calls that each start a Douyin or KS person submit or show activity.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.douyin.DouyinPersonShowActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinPersonSubmitActivity;
import com.pelsaro.and.liuliu.activity.fast.FastPersonShowActivity;
import com.pelsaro.and.liuliu.activity.fast.FastPersonSubmitActivity;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

/**
 * 我的链接
 */
public class MyLinkActivity extends BaseActivity {

    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_link);

        wv = (WebView) (findViewById(R.id.link_webview));
        // The WebView is configured by AppUtil.setWebview before the first URL is loaded.
        AppUtil.setWebview(wv);
        // The current time is passed as the ts parameter, so each visit requests a URL with a
        // different query string.
        String url = LoginInfo.getUrl(getActivity(), "https://h5.app.example/html/user/my_link.html", "ts="+System.currentTimeMillis());
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
            @JavascriptInterface
            public void toDouyinPerson() {
                // MyLinkActivity.this is needed because a bare this inside the anonymous class
                // refers to the RegisterJs object, not the activity.
                Intent intent = new Intent(MyLinkActivity.this.getActivity(), DouyinPersonSubmitActivity.class);
                MyLinkActivity.this.startActivity(intent);
            }

            @JavascriptInterface
            public void toShowDouyinPerson() {
                Intent intent = new Intent(MyLinkActivity.this.getActivity(), DouyinPersonShowActivity.class);
                MyLinkActivity.this.startActivity(intent);
            }

            @JavascriptInterface
            public void toKSPerson() {
                Intent intent = new Intent(MyLinkActivity.this.getActivity(), FastPersonSubmitActivity.class);
                MyLinkActivity.this.startActivity(intent);
            }

            @JavascriptInterface
            public void toShowKSPerson() {
                Intent intent = new Intent(MyLinkActivity.this.getActivity(), FastPersonShowActivity.class);
                MyLinkActivity.this.startActivity(intent);
            }
        }, "register_js");
    }
}
