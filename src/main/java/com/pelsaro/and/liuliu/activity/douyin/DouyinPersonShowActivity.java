/*
 * Shows the user's profile page and lets its script, through register_js, open
 * DouyinPersonSubmitActivity to add a profile or DouyinPersonChangeListActivity to change one. It
 * can also reload itself on request. Coming back from either screen reloads the page so new or
 * edited entries appear.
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

public class DouyinPersonShowActivity extends BaseActivity {

    private WebView wv;
    /**
     * Stays 0 only until the first onResume, which avoids reloading straight after the loadUrl in
     * onCreate.
     */
    private int refresh = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_douyin_person_show);
        wv = findViewById(R.id.douyin_person_show_webview);
        AppUtil.setWebview(wv);

        // The timestamp makes the first load a distinct URL, so a cached copy is not shown.
        String url = LoginInfo.getUrl(this, "https://h5.app.example/html/douyin/douyin_person_show.html", "ts="+System.currentTimeMillis());
        wv.loadUrl(url);

        wv.addJavascriptInterface(new RegisterJs(this, wv) {
            @JavascriptInterface
            public void toAdd(){
                Intent intent = new Intent(DouyinPersonShowActivity.this.getActivity(), DouyinPersonSubmitActivity.class);
                DouyinPersonShowActivity.this.startActivity(intent);
            }

            @JavascriptInterface
            public void toChange(){
                Intent intent = new Intent(DouyinPersonShowActivity.this.getActivity(), DouyinPersonChangeListActivity.class);
                DouyinPersonShowActivity.this.startActivity(intent);
            }

            @JavascriptInterface
            public void reload(){
                // reload() has to run on the main thread, and bridge calls do not arrive there.
                DouyinPersonShowActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DouyinPersonShowActivity.this.wv.reload();
                    }
                });
            }
        }, "register_js");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: on first open onResume sees 0, sets 1 and does not reload. After returning from
        // DouyinPersonSubmitActivity it sees 1 and reloads.
        if(refresh == 1){
            wv.reload();
        }
        refresh = 1;
    }
}
