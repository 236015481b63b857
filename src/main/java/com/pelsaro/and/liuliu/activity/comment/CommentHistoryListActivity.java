/*
 * Shows the user's comment history as a web page in a WebView. LoginInfo.getUrl builds the address
 * from the page and a timestamp query.
 */
package com.pelsaro.and.liuliu.activity.comment;

import android.os.Bundle;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class CommentHistoryListActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_history_list);
        webView = findViewById(R.id.activity_commenthistory_webview);
        AppUtil.setWebview(webView);

        String page = "https://h5.site.example/html/write/write_history_list.html";
        // The current time as a query value gives each load a different URL, so the page is
        // requested again rather than served from an earlier load.
        String suffix = "ts=" + System.currentTimeMillis();
        String url = LoginInfo.getUrl(this, page, suffix);
        webView.loadUrl(url);
        // This RegisterJs adds no methods, so the page sees only the base bridge under the name
        // register_js.
        webView.addJavascriptInterface(new RegisterJs(this, webView) {

        }, "register_js");
    }
}
