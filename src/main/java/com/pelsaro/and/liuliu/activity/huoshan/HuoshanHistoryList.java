/*
 * Lists task history in a WebView. The page calls register_js.toDetail(tid) to open
 * HuoshanHistoryDetail, with tid placed in a Bundle because that screen reads it through
 * getExtras().
 */
package com.pelsaro.and.liuliu.activity.huoshan;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class HuoshanHistoryList extends Huoshan {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huoshan_history_list);

        WebView wv = (WebView) findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        String url = LoginInfo.getUrl(getActivity(), "https://h5.host.example/html/huoshan/huoshan_history_list.html", "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);

        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
            @JavascriptInterface
            public void toDetail(String tid) {
                // Any exception while building or starting the intent is logged and swallowed, so
                // a failed navigation leaves the list open and tells the page nothing.
                try {
                    Bundle bd = new Bundle();
                    bd.putString("tid", tid);

                    Intent it = new Intent(getActivity(), HuoshanHistoryDetail.class);
                    it.putExtras(bd);

                    // startActivity is used, so the list is not reloaded when the detail screen
                    // closes.
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "register_js");
    }
}
