/*
 * Opens the url and title carried by a push intent in a WebView with the register_js bridge; back
 * steps through the page history before leaving.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.RegisterJs;

/**
 * 推送消息页：打开推送带来的 url
 */
public class MsgActivity extends BaseActivity {
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        // A blank or missing title falls back to the default name.
        setActionBarTitle(AppUtil.isBlank(title) ? "66联盟" : title);

        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        // A blank url leaves the WebView empty, though the bridge is still added.
        if (AppUtil.isNotBlank(url)) {
            wv.loadUrl(url);
        }
        wv.addJavascriptInterface(new RegisterJs(this, wv), "register_js");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stays on this screen only while the WebView has history; otherwise the activity
        // handles it normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
            wv.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
