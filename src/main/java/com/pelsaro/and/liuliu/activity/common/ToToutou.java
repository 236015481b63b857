/*
 * Voting entry screen: loads the vote index page with login data from LoginInfo and exposes the
 * register_js bridge to it.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.os.Bundle;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

/**
 * 投票任务入口（任务大厅 vote()）
 */
public class ToToutou extends BaseActivity {
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_toutou);
        setActionBarTitle("投票");

        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        // The current time in milliseconds makes each opening a distinct URL, so a copy cached for
        // an earlier URL isn't reused.
        String url = LoginInfo.getUrl(this, "https://h5.app.example/html/vote/vote_index.html", "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(this, wv), "register_js");
    }
}
