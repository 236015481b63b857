/*
 * Lists task history on a BaseActivity rather than Huoshan. A page tap opens
 * HuoshanHistoryDetailActivity with startActivityForResult and request code 1. When that screen
 * returns, the WebView reloads so the list reflects what was done in the detail.
 */
package com.pelsaro.and.liuliu.activity.huoshan;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class HuoshanHistoryListActivity extends BaseActivity {
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huoshan_history_list);

        wv = (WebView) findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        String url = LoginInfo.getUrl(this, "https://h5.host.example/html/huoshan/huoshan_history.html", "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);

        wv.addJavascriptInterface(new RegisterJs(HuoshanHistoryListActivity.this, wv) {
            @JavascriptInterface
            public void toDetail(String tid) {
                Intent i = new Intent(getActivity(), HuoshanHistoryDetailActivity.class);
                i.putExtra("tid", tid);
                startActivityForResult(i, 1);
            }
        }, "register_js");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is checked and resultCode is ignored, so returning by the back key,
        // which finishes without setting a result, also reloads the list.
        if (requestCode == 1) {
            wv.reload();
        }
    }
}
