/*
 * Hosts the history list as a web page and bridges it back to native code. The page can call
 * register_js.toDetail(tid) to open BookHistoryDetail, and returning from that screen reloads the
 * page so it shows the latest state.
 */
package com.pelsaro.and.liuliu.activity.book;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class BookHistoryListActivity extends BaseActivity {

    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_history_list);
        AppUtil.setWebview(wv = (WebView) findViewById(R.id.book_history_webview));

        // The ts query holds the current time in milliseconds, which makes each load's URL
        // distinct.
        String url = LoginInfo.getUrl(
                this,
                "https://h5.app.example/html/book/book_history.html",
                "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);

        wv.addJavascriptInterface(new RegisterJs(this, wv) {
            // The @JavascriptInterface annotation is what makes this added method callable from
            // the page's JavaScript on current Android versions.
            @JavascriptInterface
            public void toDetail(String tid) {
                Intent intent = new Intent(getActivity(), BookHistoryDetail.class);
                intent.putExtra("tid", tid);
                startActivityForResult(intent, 1);
            }
        }, "register_js");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so the page reloads however the detail screen
        // finished, including back navigation.
        if (requestCode == 1) {
            wv.reload();
        }
    }

}
