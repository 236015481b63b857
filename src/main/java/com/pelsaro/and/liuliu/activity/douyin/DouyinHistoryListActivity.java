/*
 * Web-based history list whose page calls register_js.toDetail(tid) to open
 * DouyinHistoryDetailActivity for one entry with request code 1. When that detail screen returns,
 * the WebView reloads, so changes made there appear in the list.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class DouyinHistoryListActivity extends BaseActivity {
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_douyin_history_list);

        wv = findViewById(R.id.wv);

        AppUtil.setWebview(wv);

        // The current time as ts gives each opening a distinct URL.
        String url = LoginInfo.getUrl(this, "https://h5.taskapp.example/html/douyin/douyin_history.html", "ts=" + System.currentTimeMillis());

        wv.loadUrl(url);

        wv.addJavascriptInterface(new RegisterJs(this, wv) {
            @JavascriptInterface
            public void toDetail(String tid) {
                Intent intent = new Intent(getActivity(), DouyinHistoryDetailActivity.class);
                intent.putExtra("tid", tid);

                startActivityForResult(intent, 1);
            }
        }, "register_js");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code is checked; the result code and data are ignored, so any return
        // from the detail screen reloads the list.
        if (requestCode == 1) {
            wv.reload();
        }
    }
}
