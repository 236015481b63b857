/*
 * Shows one task's history detail. It reads the "tid" extra and displays it with showTid, then
 * loads the detail page with tid and a timestamp in the login URL. It also hands tid to the page
 * through register_js.getTid.
 */
package com.pelsaro.and.liuliu.activity.huoshan;

import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class HuoshanHistoryDetail extends Huoshan {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huoshan_history_detail);

        // tid is not declared in this class, so it is an inherited field. getExtras() must be
        // non-null here, which holds when the screen is started with a Bundle, as
        // HuoshanHistoryList does.
        tid = getIntent().getExtras().getString("tid");

        showTid(tid);

        WebView wv = (WebView) findViewById(R.id.wv);
        wv.getSettings().setJavaScriptEnabled(true);

        // A failure in these settings is only logged and loading continues. The mixed content mode
        // is set only on API 21 and above, where the method exists.
        try {
            wv.getSettings().setBlockNetworkImage(false);//解决图片不显示

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        wv.setWebChromeClient(new WebChromeClient());
        String url = LoginInfo.getUrl(getActivity(), api("/android/huoshan/task_history_detail"),
                "tid=" + tid +
                        "&ts=" + System.currentTimeMillis());
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
            @JavascriptInterface
            public String getTid() {
                return tid;
            }
        }, "register_js");
    }
}
