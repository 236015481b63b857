/*
 * WebView version of the 拼夕夕 index. It loads the H5 page with the login URL and a timestamp and
 * exposes a register_js bridge. Through it, startTask parses the task JSON from the page and opens
 * PddStartActivity, while toHistory and toHistoryH5 open the native and H5 history lists with
 * request code 2. onResume repeats PddIndex's install check. onActivityResult reloads the page
 * when a started screen returns, at most once every 10 seconds.
 */
package com.pelsaro.and.liuliu.activity.pdd;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

import org.json.JSONObject;

public class PddIndexActivity extends Pdd {

    private WebView wv;

    /**
     * Holds the time of the last result-triggered reload in milliseconds. It starts at 0, so the
     * first result always reloads.
     */
    private long ts_refresh = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdd_index);
        AppUtil.setWebview(wv = (WebView) findViewById(R.id.pdd_index_webview));
        String url = LoginInfo.getUrl(this, "https://h5.example/html/pdd/pdd_index.html", "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(this, wv) {

            @JavascriptInterface
            public void startTask(String taskJson) {
                try {
                    // Malformed JSON from the page throws here and is only logged, so nothing
                    // opens.
                    JSONObject task0 = new JSONObject(taskJson);
                    PddIndexActivity.this.go(task0, PddStartActivity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void toHistory() {
                Intent intent = new Intent(PddIndexActivity.this.getActivity(), PddHistoryList.class);
                PddIndexActivity.this.startActivityForResult(intent, 2);
            }

            @JavascriptInterface
            public void toHistoryH5() {
                Intent intent = new Intent(PddIndexActivity.this.getActivity(), PddHistoryListActivity.class);
                PddIndexActivity.this.startActivityForResult(intent, 2);
            }
        }, "register_js");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AppUtil.isAppInstalled(getActivity(), "com.xunmeng.pinduoduo")) {
            Alert.confirm(getActivity(), "您还没有安装\u201c拼夕夕\u201d，请先安装！", new Runnable() {
                public void run() {
                    if ("commonUser".equals("commonUser")) {
                        AppUtil.openUrl(getActivity(), "https://www.pinduoduo.com/home/");
                    } else {
                        finish();
                    }
                }
            }, new Runnable() {
                public void run() {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arriving within 10000 ms of the last reload are ignored. For example, results at
        // t and t + 5 s give one reload, and a third at t + 12 s reloads again.
        if (System.currentTimeMillis() - ts_refresh > 10000) {
            if (requestCode == 1 || requestCode == 2) {
                wv.reload();
            }
            ts_refresh = System.currentTimeMillis();
            wv.reload();
        }
    }
}
