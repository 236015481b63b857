/*
 * Shows the fast-task history as a web page in a WebView and lets the page open a single record's
 * detail screen through a JavaScript bridge. When that detail screen returns, the page is reloaded
 * so that it reflects any change made there.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class FastHistoryListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_history_list);
        wv = (WebView) findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        // The current-time "ts" parameter makes each URL unique, so the page is fetched fresh
        // instead of being served from cache.
        String url = LoginInfo.getUrl(this, "https://h5.app.example/html/fast/fast_history.html", "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);
        // The page reaches the bridge under the name "register_js"; the added toDetail method
        // opens the detail screen for the task id the page passes in.
        wv.addJavascriptInterface(new RegisterJs(this, wv) {
            @JavascriptInterface
            public void toDetail(String tid) {
                Intent intent = new Intent(FastHistoryListActivity.this.getActivity(), FastHistoryDetailActivity.class);
                intent.putExtra("tid", tid);
                // Request code 1 is what onActivityResult checks, so this number and the one there
                // must stay the same.
                FastHistoryListActivity.this.startActivityForResult(intent, 1);
            }
        }, "register_js");
    }

    private WebView wv;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page is reloaded for any result code, including a cancelled one, as long as the
        // request code is 1.
        if (requestCode == 1) {
            wv.reload();
        }
    }

}
