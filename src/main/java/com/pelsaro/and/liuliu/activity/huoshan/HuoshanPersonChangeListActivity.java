/*
 * Lists saved profile entries in a WebView page and opens HuoshanPersonChangeActivity for the one
 * the page picks, passing its id and duid as extras. The page can ask for a reload, and the list
 * also reloads when the user returns, so edits made on the change screen show up.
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

public class HuoshanPersonChangeListActivity extends BaseActivity {

    private WebView wv;
    /**
     * 0 until the first onResume, so the resume that follows onCreate does not reload the page
     * that loadUrl has just started.
     */
    private int refresh = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huoshan_person_change_list);
        wv = (WebView) findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        String url = LoginInfo.getUrl ( this , "https://h5.webapp.example/html/huoshan/huoshan_person_changelist.html" , "ts=" + System.currentTimeMillis() );
        wv.loadUrl ( url );
        wv.addJavascriptInterface ( new RegisterJs ( this, wv ) {

            @JavascriptInterface
            public void toChange(String id,String duid){
                Intent intent = new Intent(HuoshanPersonChangeListActivity.this.getActivity(), HuoshanPersonChangeActivity.class);
                intent.putExtra("id",id);
                intent.putExtra("duid",duid);
                HuoshanPersonChangeListActivity.this.startActivity(intent);
            }
            @JavascriptInterface
            public void reload(){
                // Bridge calls arrive off the UI thread, so the reload is posted to the WebView's
                // own thread.
                HuoshanPersonChangeListActivity.this.wv.post(() -> HuoshanPersonChangeListActivity.this.wv.reload());
            }
        }, "register_js" );
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reached only for screens started for a result; toChange uses plain startActivity, so its
        // return is handled by onResume.
        wv.reload();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(refresh == 1){
            wv.reload();
        }
        refresh = 1;
    }
}
