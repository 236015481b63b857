/*
 * Shows the start page of one WeChat video task. onCreate calls the inherited initTask, then loads
 * the start page with a bridge through which the page reads the task id and the task JSON, drops
 * the task, or goes to the submit screen. The ui field links the bridge to onResume. Once the page
 * sets ui to 2, the next resume opens WXVideoSubmitActivity and sets ui back to 1, so the redirect
 * happens only once.
 */
package com.pelsaro.and.liuliu.activity.wxTask;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class WXVideoStartActivity extends WXVideo {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxvideo_start);

        initTask();

        webView = findViewById(R.id.wxvideo_start_web);

        AppUtil.setWebview(webView);

        String url = LoginInfo.getUrl(getActivity(), "https://h5.example/html/wxtask/wxvideo_start.html", "ts=" + System.currentTimeMillis());
        webView.loadUrl(url);

        webView.addJavascriptInterface(new RegisterJs(getActivity(), webView) {

            @JavascriptInterface
            public String getTid() {
                return tid;
            }

            @JavascriptInterface
            public String getTask() {
                // Gives the page the task as JSON text; it throws if the inherited task is still
                // null.
                return task.toString();
            }

            @JavascriptInterface
            public void updateUI() {
                ui = 2;
            }

            @JavascriptInterface
            public void dropTask() {
                // Calls the inherited giveupTask with the drop_task endpoint.
                giveupTask(api("/v4/wxvideo/drop_task"));
            }

            @JavascriptInterface
            public void toSubmit() {
                go(task, WXVideoSubmitActivity.class);
            }
        }, "register_js");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ui == 2) {
            go(task, WXVideoSubmitActivity.class);
            ui = 1;
        }
    }
}
