/*
 * Lists the user's records in an H5 page. Through register_js, the page can open
 * DouyinPersonChangeActivity for a chosen record with its id and duid, or ask for a reload. The
 * list is also reloaded whenever the user comes back to this screen, so changes made in the change
 * screen show up.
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

public class DouyinPersonChangeListActivity extends BaseActivity {

    private WebView wv;
    /**
     * 0 until the first onResume and 1 afterwards. This keeps the onResume that follows onCreate
     * from reloading the page that was just loaded.
     */
    private int refresh = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_douyin_person_change_list);
        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);

        String url = LoginInfo.getUrl(this, "https://h5.app.example/html/douyin/douyin_person_changelist.html", "ts="+System.currentTimeMillis());
        wv.loadUrl(url);

        wv.addJavascriptInterface(new RegisterJs(this, wv) {
            @JavascriptInterface
            public void toChange(String id, String duid){
                Intent intent = new Intent(DouyinPersonChangeListActivity.this.getActivity(), DouyinPersonChangeActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("duid", duid);
                DouyinPersonChangeListActivity.this.startActivity(intent);
            }

            @JavascriptInterface
            public void reload(){
                // WebView methods must run on the main thread, while bridge calls arrive on a
                // background thread.
                DouyinPersonChangeListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DouyinPersonChangeListActivity.this.wv.reload();
                    }
                });
            }
        }, "register_js");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result reloads the list, whatever the request or result code.
        wv.reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: on first open, onCreate loads the page and onResume sees 0, so it only sets 1.
        // On returning from DouyinPersonChangeActivity, onResume sees 1 and reloads.
        if(refresh == 1){
            wv.reload();
        }
        refresh = 1;
    }
}
