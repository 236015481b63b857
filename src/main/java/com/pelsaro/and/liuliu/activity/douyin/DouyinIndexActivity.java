/*
 * Web-based home screen for these tasks; its page drives navigation through register_js. From the
 * page a task can be started, from its JSON through go() with DouyinStartActivity, or the audit,
 * settings, history, person-submit and person-show screens can be opened. History and the two
 * person screens are started for a result with codes 2, 3 and 4. onActivityResult reloads the page
 * when one returns, at most once per ten seconds as tracked by ts_refresh.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

import org.json.JSONObject;

public class DouyinIndexActivity extends Douyin {
    private WebView wv;
    /**
     * Time of the last reload; it starts at creation, so a return within ten seconds of opening
     * does not reload.
     */
    private long ts_refresh = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_douyin_index);

        wv = findViewById(R.id.wv);

        AppUtil.setWebview(wv);

        String url = LoginInfo.getUrl(this, "https://h5.taskapp.example/html/douyin/douyin_index.html", "ts=" + System.currentTimeMillis());

        wv.loadUrl(url);

        wv.addJavascriptInterface(new RegisterJs(this, wv) {
            @JavascriptInterface
            public void startTask(String str) {
                try {
                    // Malformed JSON, or any exception from go, is caught and only printed, so the
                    // page gets no reply.
                    JSONObject task = new JSONObject(str);

                    go(task, DouyinStartActivity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void toAudit() {
                Intent intent = new Intent(getActivity(), DouyinAuditActivity.class);

                startActivity(intent);
            }

            @JavascriptInterface
            public void toSecretSet() {
                Intent intent = new Intent(getActivity(), DouyinSetActivity.class);

                startActivity(intent);
            }

            @JavascriptInterface
            public void toHistory() {
                Intent intent = new Intent(getActivity(), DouyinHistoryListActivity.class);

                startActivityForResult(intent, 2);
            }

            @JavascriptInterface
            public void toPerson() {
                Intent intent = new Intent(getActivity(), DouyinPersonSubmitActivity.class);

                startActivityForResult(intent, 3);
            }

            @JavascriptInterface
            public void toShowPerson() {
                Intent intent = new Intent(getActivity(), DouyinPersonShowActivity.class);
                startActivityForResult(intent, 4);
            }
        }, "register_js");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For example, with ts_refresh at 0, a return at 12000 ms reloads and sets ts_refresh to
        // 12000, and a return at 15000 ms is skipped because 3000 is not over 10000. Audit and
        // settings use plain startActivity, so their return never reaches this method.
        if ((System.currentTimeMillis() - ts_refresh) > (10 * 1000)) {
            if (requestCode == 1 || requestCode == 2 || requestCode == 3 || requestCode == 4) {
                wv.reload();
            }

            ts_refresh = System.currentTimeMillis();

            wv.reload();
        }
    }
}
