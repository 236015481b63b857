/*
 * Shows the page for starting a comment task and hands the current task to it through register_js.
 * initTask runs before the page loads, so tid and task are set before getTid or getTask can be
 * called. From the page the user can drop the task or go straight to submission. The page can also
 * set ui to 2, so that the next onResume opens the submit screen.
 */
package com.pelsaro.and.liuliu.activity.comment;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class CommentStartActivity extends Comment {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_start);
        initTask();
        webView = findViewById(R.id.activity_commentstart_webview);
        AppUtil.setWebview(webView);

        String page = "https://h5.site.example/html/write/write_start.html";
        String suffix = "ts=" + System.currentTimeMillis();
        String url = LoginInfo.getUrl(getActivity(), page, suffix);
        webView.loadUrl(url);
        webView.addJavascriptInterface(new RegisterJs(getActivity(), webView) {

            @JavascriptInterface
            public String getTid() {
                return CommentStartActivity.this.tid;
            }

            @JavascriptInterface
            public String getTask() {
                // The task is turned into a JSON string because the bridge passes strings to the
                // page.
                return CommentStartActivity.this.task.toString();
            }

            @JavascriptInterface
            public void updateUI() {
                // Set from the page's bridge thread and read later by onResume, which does the
                // navigation.
                CommentStartActivity.this.ui = 2;
            }

            @JavascriptInterface
            public void dropTask() {
                // The drop route from api is passed to the inherited giveupTask.
                CommentStartActivity.this.giveupTask(CommentStartActivity.this.api("/v4/comment/drop_task"));
            }

            @JavascriptInterface
            public void toSubmit() {
                CommentStartActivity.this.go(CommentStartActivity.this.task, CommentSubmitActivity.class);
            }
        }, "register_js");


    }

    @Override
    protected void onResume() {
        super.onResume();
        if(ui == 2){
            go(task, CommentSubmitActivity.class);
            // Reset to 1 so that coming back to this screen does not open the submit screen a
            // second time.
            ui = 1;
        }
    }
}
