/*
 * Shows the book section as a web page in a WebView and exposes a "register_js" bridge so the page
 * can open the task, history and audit screens. onResume shows a dialog when the required package
 * is missing, and cancelling it closes the screen. Screens opened through the bridge for a result
 * cause the page to reload on return, at most once per ten seconds.
 */
package com.pelsaro.and.liuliu.activity.book;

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

public class BookIndexActivity extends Book {

    /**
     * Set when the activity is constructed, so results arriving within ten seconds of opening do
     * not reload the page.
     */
    private long ts_refresh = System.currentTimeMillis();
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_index);
        wv = (WebView) findViewById(R.id.book_index_webview);

        AppUtil.setWebview(wv);
        String url = "https://h5.taskhost.example/html/book/book_index.html";
        // The current time is added as ts, so each load asks for a distinct URL.
        url = LoginInfo.getUrl(this, url, "ts="+System.currentTimeMillis());

        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(this, wv) {
            @JavascriptInterface
            public void startTask(String task_json) {
                try{
                    // Malformed JSON from the page is only logged, and no screen is opened.
                    JSONObject task = new JSONObject(task_json);
                    BookIndexActivity.this.go(task, BookStartActivity.class);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @JavascriptInterface
            public void toHistory() {
                Intent i = new Intent(BookIndexActivity.this.getActivity(), BookHistoryList.class);
                // Both history screens use request code 2 and the audit screen uses 1.
                BookIndexActivity.this.startActivityForResult(i, 2);
            }

            @JavascriptInterface
            public void toHistoryH5() {
                Intent i = new Intent(BookIndexActivity.this.getActivity(), BookHistoryListActivity.class);
                BookIndexActivity.this.startActivityForResult(i, 2);
            }
            @JavascriptInterface
            public void toAudit(){
                Intent i = new Intent(BookIndexActivity.this.getActivity(), BookAuditActivity.class);
                BookIndexActivity.this.startActivityForResult(i, 1);
            }
        }, "register_js");
    }

    @Override
    protected void onResume(){
        super.onResume();

        boolean installed = AppUtil.isAppInstalled(getActivity(), "com.xingin.xhs");
        if(!installed){
            Alert.confirm(getActivity(), "您还没有安装“小红薯”，请先安装！", new Runnable() {
                @Override
                public void run() {
                    if ("commonUser".equals("commonUser")) {
                        AppUtil.openUrl(BookIndexActivity.this.getActivity(),"https://www.xiaohongshu.com/");
                    }else{
                        finish();
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Example: a result 4 s after the last reload is ignored, while one 12 s after it reloads
        // the page and restarts the ten-second window.
        if (System.currentTimeMillis() - ts_refresh > 10*1000) {
            if(requestCode == 1 || requestCode == 2) {
                wv.reload();
            }
            ts_refresh = System.currentTimeMillis();
            wv.reload();
        }
    }
}
