/*
 * Hosts the H5 拼夕夕 history page in a WebView. The register_js bridge exposes toDetail, which the
 * page calls to open PddHistoryDetail for a chosen tid.
 */
package com.pelsaro.and.liuliu.activity.pdd;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

/**
 * 拼夕夕历史
 */
public class PddHistoryListActivity extends BaseActivity {

    private WebView wv;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdd_history_list);
        AppUtil.setWebview(wv = (WebView) findViewById(R.id.pdd_history_webview));
        // The current milliseconds go into a ts parameter, so each launch requests a different
        // URL.
        String url = LoginInfo.getUrl(this, "https://h5.example/html/pdd/pdd_history.html", "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);
        // JavascriptInterface methods are invoked on a WebView background thread, not the UI
        // thread.
        wv.addJavascriptInterface(new RegisterJs(this, wv) {

            @JavascriptInterface
            public void toDetail(String tid) {
                Intent intent = new Intent(PddHistoryListActivity.this.getActivity(), PddHistoryDetail.class);
                intent.putExtra("tid", tid);
                // The detail screen is started with request code 1, but this class does not
                // override onActivityResult.
                PddHistoryListActivity.this.startActivityForResult(intent, 1);
            }
        }, "register_js");
    }

}
